package com.renvorio.pacs.data.shared.valuemapping;

import org.dcm4che3.data.Attributes;

/**
 * A way to normalise the activity concentration of PET images by the patient's body, giving an SUV.
 */
public interface IStandardizedUptakeValueMethod {

	String getName();

	/**
	 * The unit of the SUV, e.g. "g/ml".
	 */
	String getUnit();

	/**
	 * The patient's body measure that the dose spreads over (in g, or cm\u00B2 for a surface), from the
	 * patient's attributes; NaN when a value it needs is missing.
	 */
	double getBodyMeasure(Attributes patient);
}
