package com.dordarex.jvision.image;

/**
 * The size of a snapshot of a view.
 */
public class SnapOutputGeometry {
}
