package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.dordarex.base.data.IStudyData;

/**
 * The patients, and the studies of them, whose unsaved data are looked for.
 */
public interface IPatientStudyFilter {

	/**
	 * True when no patient is given.
	 */
	boolean isEmpty();

	Iterable<IPatientRepresentation> getPatients();

	/**
	 * The given studies, or without them all studies of the patients.
	 */
	Iterable<IStudyData> getStudies();

	boolean isMatchingPatient(IPatientRepresentation patient);

	boolean isMatchingStudy(IStudyData study);

	/**
	 * True when one of the group's studies matches.
	 */
	boolean isMatchingStudyGroup(IStudyDataGroup group);
}
