/*
 * Holds one study's attributes and series and its per-study helpers: key images, SUV data and
 * presentation states. The study instance UID serves as key, and the study stands as a group of
 * just itself. Its type starts as UNKNOWN and is set by package code; the identifier is built from
 * type and key, so it changes with the type.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.data.shared.valuemapping.ISUVStudyData;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * A study read from the archive; its type is set once the patient's studies are ordered.
 */
class StudyData implements IStudyData {

	/**
	 * dcm4che reads a date tag in the upper 32 bits and a time tag in the lower 32 bits as one
	 * date with time, so getEarliestStudyDateTime combines StudyDate and StudyTime.
	 */
	private static final long STUDY_DATE_AND_TIME = ((long) Tag.StudyDate << 32) | Tag.StudyTime;

	private final PatientData parent;
	private final Attributes dicomObject;
	final List<ISeriesData> series = new ArrayList<>();
	private final KeyImageManager keyImageManager = new KeyImageManager(this);
	StudyType type = StudyType.UNKNOWN;
	private ISUVStudyData suvData;
	private final FramePresentationStateProviderContainer presentationStates = new FramePresentationStateProviderContainer();

	StudyData(PatientData parent, Attributes dicomObject) {
		this.parent = parent;
		this.dicomObject = dicomObject;
	}

	@Override
	public String getKey() {
		return getStudyInstanceUID();
	}

	@Override
	public String getStudyInstanceUID() {
		return dicomObject.getString(Tag.StudyInstanceUID);
	}

	@Override
	public IPatientData getParent() {
		return parent;
	}

	@Override
	public List<ISeriesData> getSeries() {
		return series;
	}

	@Override
	public Attributes getDicomObject() {
		return dicomObject;
	}

	@Override
	public KeyImageManager getKeyImageManager() {
		return keyImageManager;
	}

	@Override
	public ISUVStudyData getSUVData() {
		return suvData;
	}

	@Override
	public void setSUVData(ISUVStudyData suvData) {
		this.suvData = suvData;
	}

	@Override
	public FramePresentationStateProviderContainer getFramePresentationStateProviderContainer() {
		return presentationStates;
	}

	@Override
	public String getIdentifier() {
		return type.createIdentifier(getKey());
	}

	@Override
	public List<IStudyData> getStudies() {
		return Collections.singletonList(this);
	}

	@Override
	public boolean containsStudyWithStudyInstanceUID(String studyInstanceUID) {
		// Matches only the study's own instance UID.
		return getStudyInstanceUID().equals(studyInstanceUID);
	}

	@Override
	public Date getEarliestStudyDateTime() {
		return dicomObject.getDate(STUDY_DATE_AND_TIME);
	}

	@Override
	public String toString() {
		// Study date then description; a missing date gives an empty start and a missing
		// description the key.
		return dicomObject.getString(Tag.StudyDate, "") + " " + dicomObject.getString(Tag.StudyDescription, getKey());
	}
}
