/*
 * Holds a patient's key, attributes and studies.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * A patient read from the archive.
 */
class PatientData implements IPatientData {

	private final String key;
	private final Attributes dicomObject;
	/**
	 * Filled by code of this package and handed out as is by getStudies, so every caller shares
	 * and sees the same list.
	 */
	final List<IStudyData> studies = new ArrayList<>();

	PatientData(String key, Attributes dicomObject) {
		this.key = key;
		this.dicomObject = dicomObject;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public List<IStudyData> getStudies() {
		return studies;
	}

	Attributes getDicomObject() {
		return dicomObject;
	}
}
