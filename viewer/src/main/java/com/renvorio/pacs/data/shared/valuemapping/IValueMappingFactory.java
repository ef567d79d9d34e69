package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Creates the value mapping of one kind for an image, e.g. the one sent to a display to switch SUV on.
 */
public interface IValueMappingFactory {

	/**
	 * The kinds of value mapping; a view keeps one renderer per kind.
	 */
	enum ValueMappingFactoryType {
		DEFAULT,
		SUV
	}

	ValueMappingFactoryType getType();

	/**
	 * The mapping for the image that properties describe, or null for the stored values' own mapping.
	 */
	IValueMapping createValueMapping(IValueMappingProperties properties);
}
