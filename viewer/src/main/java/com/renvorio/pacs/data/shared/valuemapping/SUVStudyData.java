package com.renvorio.pacs.data.shared.valuemapping;

import org.dcm4che3.data.Attributes;

/**
 * The SUV data of a study, read from the patient and study attributes of one of its images.
 */
public class SUVStudyData implements ISUVStudyData {

	private final Attributes attributes;
	private IStandardizedUptakeValueMethod method;

	public SUVStudyData(Attributes attributes, IStandardizedUptakeValueMethod method) {
		this.attributes = attributes;
		this.method = method;
	}

	@Override
	public IStandardizedUptakeValueMethod getMethod() {
		return method;
	}

	@Override
	public void setMethod(IStandardizedUptakeValueMethod method) {
		this.method = method;
	}

	@Override
	public double getBodyMeasure() {
		return method.getBodyMeasure(attributes);
	}
}
