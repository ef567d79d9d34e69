package com.dordarex.jvision.overlay;

/**
 * An overlay of a presentation state, such as a region of interest.
 */
public abstract class PresentationObject extends Overlay {
}
