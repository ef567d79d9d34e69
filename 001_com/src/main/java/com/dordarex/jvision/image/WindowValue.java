package com.dordarex.jvision.image;

/**
 * A window of values (centre and width, in rescaled units) that the grey levels span.
 */
public class WindowValue {

	private final double center;

	private final double width;

	public WindowValue(double center, double width) {
		this.center = center;
		this.width = width;
	}

	public double getCenter() {
		return center;
	}

	public double getWidth() {
		return width;
	}
}
