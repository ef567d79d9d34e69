package com.renvorio.pacs.impaxee.hanging;

import com.dordarex.base.data.IStudyData;

import java.util.Date;
import java.util.List;

/**
 * Studies that are shown together.
 */
public interface IStudyDataGroup {

	/**
	 * Tells the group apart and names its study type (see StudyType).
	 */
	String getIdentifier();

	List<IStudyData> getStudies();

	boolean containsStudyWithStudyInstanceUID(String studyInstanceUID);

	/**
	 * The earliest Study Date and Time of the group's studies, or null when none has a date.
	 */
	Date getEarliestStudyDateTime();
}
