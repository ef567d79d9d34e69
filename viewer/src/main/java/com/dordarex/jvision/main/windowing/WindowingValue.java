package com.dordarex.jvision.main.windowing;

/**
 * A predefined window: centre and width in rescaled units.
 */
public class WindowingValue {

	private final int center;

	private final int width;

	public WindowingValue(int center, int width) {
		this.center = center;
		this.width = width;
	}

	public int getCenter() {
		return center;
	}

	public int getWidth() {
		return width;
	}
}
