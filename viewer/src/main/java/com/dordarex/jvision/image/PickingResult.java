package com.dordarex.jvision.image;

import com.dordarex.jvision.overlay.IPresentationObjectPickingResult;

/**
 * The image pixel position found under a point of a view.
 */
public class PickingResult implements IPresentationObjectPickingResult {

	public final double imageX;

	public final double imageY;

	public PickingResult(double imageX, double imageY) {
		this.imageX = imageX;
		this.imageY = imageY;
	}
}
