package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Maps the stored values of an image to the values shown to the user, e.g. Hounsfield units or SUV.
 */
public interface IValueMapping {

	/**
	 * The mapped value of a stored pixel value, NaN where there is none.
	 */
	double applyMapping(int originalValue);

	/**
	 * The unit of the mapped values, or null when the mapping adds none of its own (the modality's unit).
	 */
	default String getUnit() {
		return null;
	}
}
