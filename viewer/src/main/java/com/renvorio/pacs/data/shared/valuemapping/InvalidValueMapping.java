package com.renvorio.pacs.data.shared.valuemapping;

/**
 * The mapping of an image whose values can't be mapped: every value is NaN.
 */
public final class InvalidValueMapping implements IValueMapping {

	public static final InvalidValueMapping INSTANCE = new InvalidValueMapping();

	private InvalidValueMapping() {
	}

	@Override
	public double applyMapping(int originalValue) {
		return Double.NaN;
	}
}
