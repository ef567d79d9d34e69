package com.dordarex.jvision.image;

/**
 * Handles the events of a view.
 */
public interface ViewEventHandler {
}
