package com.renvorio.pacs.impaxee.hanging;

/**
 * The role of a study group within a patient's studies: the newest study is the base study, the
 * next older one the first prior, all older ones other priors.
 */
public enum StudyType {
	UNKNOWN, BASE_STUDY, FIRST_PRIOR, OTHER_PRIOR, MERGED;

	private static final char SEPARATOR = ':';

	/**
	 * The identifier of a group of this type, e.g. "FIRST_PRIOR:1.2.3" for a study key "1.2.3".
	 */
	public String createIdentifier(String key) {
		return name() + SEPARATOR + key;
	}

	/**
	 * The type named by an identifier that {@link #createIdentifier(String)} made, else UNKNOWN.
	 */
	public static StudyType getStudyGroupTypeByIdentifier(String identifier) {
		int separator = identifier == null ? -1 : identifier.indexOf(SEPARATOR);
		for (StudyType type : values()) {
			if (separator > 0 && type.name().equals(identifier.substring(0, separator))) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
