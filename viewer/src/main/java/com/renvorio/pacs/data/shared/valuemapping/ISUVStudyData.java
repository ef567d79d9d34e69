package com.renvorio.pacs.data.shared.valuemapping;

/**
 * The SUV data that the PET series of one study share: the patient's body and the chosen method.
 */
public interface ISUVStudyData {

	IStandardizedUptakeValueMethod getMethod();

	void setMethod(IStandardizedUptakeValueMethod method);

	/**
	 * The patient's body measure of the current method, NaN when a value it needs is missing.
	 */
	double getBodyMeasure();
}
