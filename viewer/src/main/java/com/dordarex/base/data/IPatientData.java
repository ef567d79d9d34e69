package com.dordarex.base.data;

import java.util.List;

/**
 * A patient of the archive with the studies loaded for it.
 */
public interface IPatientData {

	/**
	 * The patient's key: its Patient ID, the same as IPatientRepresentation.getPatientKey().
	 */
	String getKey();

	/**
	 * The studies, newest first.
	 */
	List<IStudyData> getStudies();
}
