package com.dordarex.jvision.overlay;

/**
 * Where a point of a view lies on the image, for placing presentation objects.
 */
public interface IPresentationObjectPickingResult {
}
