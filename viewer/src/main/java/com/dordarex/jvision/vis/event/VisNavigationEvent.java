package com.dordarex.jvision.vis.event;

/**
 * A step of the user through the images of a display.
 */
public class VisNavigationEvent {
}
