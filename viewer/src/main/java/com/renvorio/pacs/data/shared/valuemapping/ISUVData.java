package com.renvorio.pacs.data.shared.valuemapping;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * The SUV data of a PET display set: what turns its activity concentration (Bq/ml) into SUV.
 */
public interface ISUVData {

	/**
	 * Whether all images of a volume were acquired at the same delay after the injection.
	 */
	enum AcquisitionDelayStatus {
		ALL_EQUAL,
		/**
		 * Some delays differ, or an image's Acquisition Date or Time is missing.
		 */
		NOT_ALL_EQUAL
	}

	/**
	 * Whether the attributes hold all that SUV needs with the current method: Units BQML, a supported decay
	 * correction, dose, half-life, start time, the time the dose decays to and the patient's body measure.
	 */
	boolean isDataFromDicomComplete();

	/**
	 * Whether a value that SUV needs is still missing.
	 */
	boolean needsData();

	AcquisitionDelayStatus getAcquisitionDelayStatus(List<Attributes> images);

	IStandardizedUptakeValueMethod getMethod();

	/**
	 * Sets the method of the study, and so of all its PET series.
	 */
	void setMethod(IStandardizedUptakeValueMethod method);

	/**
	 * The factor that turns the activity concentration of an image acquired at acquisitionDateTime into SUV:
	 * the body measure divided by the dose decayed to the base date, else to acquisitionDateTime. NaN when
	 * data is missing.
	 */
	double getFactor(Date acquisitionDateTime);
}
