package com.dordarex.jvision.image;

import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;

/**
 * A window of values (centre and width, in the units of the values shown) that the grey levels
 * span. It carries the modality rescale of its image (slope and intercept), as whose mapping of
 * stored values it serves.
 */
public class WindowValue implements IValueMapping {

	private final double center;

	private final double width;

	private final double slope;

	private final double intercept;

	public WindowValue(double center, double width) {
		this(center, width, 1, 0);
	}

	public WindowValue(double center, double width, double slope, double intercept) {
		this.center = center;
		this.width = width;
		this.slope = slope;
		this.intercept = intercept;
	}

	public double getCenter() {
		return center;
	}

	public double getWidth() {
		return width;
	}

	/**
	 * The modality value of a stored value.
	 */
	@Override
	public double applyMapping(int originalValue) {
		return originalValue * slope + intercept;
	}
}
