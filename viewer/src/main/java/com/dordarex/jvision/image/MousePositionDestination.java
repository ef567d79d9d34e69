package com.dordarex.jvision.image;

/**
 * Something that follows the mouse position over a view.
 */
public interface MousePositionDestination {
}
