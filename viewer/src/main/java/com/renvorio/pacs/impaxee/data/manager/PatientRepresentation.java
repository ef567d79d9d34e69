/*
 * Builds, at construction, one display set per series of the patient's studies, in the order of
 * the study list and then of each study's series. The patient, its single hanging, the study
 * container and the runtime are all served by this one object. The display set array stays fixed
 * until removeStudy rebuilds it, while studies are read live from the patient data.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * A patient of the archive. It is also its one hanging, the hanging's study container and its
 * split-and-sort runtime, which gives one display set per series: those of the base study first,
 * then those of the priors, newest first.
 */
class PatientRepresentation implements IPatientRepresentation, IStudyContainer, IHanging, ISplitAndSortRuntime {

	private final PatientData patientData;
	private IDisplaySet[] displaySets;

	PatientRepresentation(PatientData patientData) {
		this.patientData = patientData;
		List<IDisplaySet> list = new ArrayList<>();
		for (IStudyData study : patientData.getStudies()) {
			for (ISeriesData series : study.getSeries()) {
				// Each display set gets this object as its runtime, so from any display set all
				// display sets of its patient can be reached.
				list.add(new DisplaySet(series, this));
			}
		}
		displaySets = list.toArray(new IDisplaySet[0]);
	}

	@Override
	public PersonName getPatientName() {
		String name = patientData.getDicomObject().getString(Tag.PatientName);
		// An absent or blank name gives null rather than an empty name.
		return name == null || name.isBlank() ? null : new PersonName(name);
	}

	@Override
	public IPatientData getPatientData() {
		return patientData;
	}

	@Override
	public String getPatientKey() {
		return patientData.getKey();
	}

	@Override
	public int countHangings() {
		return 1;
	}

	@Override
	public IHanging getHanging(int index) {
		// There is one hanging only, so any index but 0 fails.
		if (index != 0) {
			throw new IndexOutOfBoundsException(index);
		}
		return this;
	}

	@Override
	public ISplitAndSortRuntime getDecompositionRuntime() {
		return this;
	}

	@Override
	public ISplitAndSortRuntime getSplitAndSortRuntime() {
		return this;
	}

	@Override
	public IStudyContainer getStudyContainer() {
		return this;
	}

	@Override
	public IDisplaySet[] getDisplaySets() {
		// A copy, so callers cannot change the array that removeStudy replaces.
		return displaySets.clone();
	}

	@Override
	public IPatientRepresentation getPatientRepresentation() {
		return this;
	}

	@Override
	public IStudyData getBaseStudy() {
		return patientData.getStudies().isEmpty() ? null : patientData.getStudies().get(0);
	}

	@Override
	public StudyType getStudyType(String studyKey) {
		// Finds the study by key and derives the type from its identifier; no match gives UNKNOWN.
		for (IStudyData study : patientData.getStudies()) {
			if (study.getKey().equals(studyKey)) {
				return StudyType.getStudyGroupTypeByIdentifier(study.getIdentifier());
			}
		}
		return StudyType.UNKNOWN;
	}

	/**
	 * Drops the study and its display sets.
	 */
	void removeStudy(IStudyData study) {
		patientData.studies.remove(study);
		List<IDisplaySet> list = new ArrayList<>();
		for (IDisplaySet displaySet : displaySets) {
			// Compares by identity with each display set's study, the parent of its series.
			if (displaySet.getStudy() != study) {
				list.add(displaySet);
			}
		}
		displaySets = list.toArray(new IDisplaySet[0]);
	}

	@Override
	public String toString() {
		PersonName name = getPatientName();
		// The name then the key in parentheses, or just the key in parentheses without a name.
		return (name == null ? "" : name + " ") + "(" + getPatientKey() + ")";
	}
}
