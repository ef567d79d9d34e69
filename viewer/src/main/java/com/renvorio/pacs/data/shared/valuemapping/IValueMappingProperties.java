package com.renvorio.pacs.data.shared.valuemapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

/**
 * What a value mapping needs to know of the image it maps.
 */
public interface IValueMappingProperties {

	/**
	 * Acquisition Date and Time of the image, or null.
	 */
	Date getAcquisitionDateTime();

	Iterable<? extends IValueMapping> getRealWorldValueMappings();

	Attributes getAttributes();

	/**
	 * The mapping from stored values to the modality's values (rescale slope and intercept).
	 */
	IValueMapping getModalityLUT();
}
