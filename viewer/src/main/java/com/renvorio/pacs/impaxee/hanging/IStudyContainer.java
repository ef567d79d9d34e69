package com.renvorio.pacs.impaxee.hanging;

import com.dordarex.base.data.IStudyData;

/**
 * The studies of a hanging: the base (current) study and its priors.
 */
public interface IStudyContainer {

	/**
	 * The newest study, or null without studies.
	 */
	IStudyData getBaseStudy();

	/**
	 * The type of the study with the given key, UNKNOWN for a study not held here.
	 */
	StudyType getStudyType(String studyKey);
}
