package com.renvorio.pacs.data.shared.valuemapping;

/**
 * One entry of a value-mapping choice: a factory with a label for the user.
 */
public interface IValueMappingOption extends IValueMappingFactory {

	/**
	 * The label followed by the unit in brackets, e.g. "Default (HU)"; the label alone without a unit.
	 */
	static String createLabel(String label, String unit) {
		if (unit == null || unit.isEmpty()) {
			return label;
		}
		return label + " (" + unit + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	String getLabel();

	String getDescription();
}
