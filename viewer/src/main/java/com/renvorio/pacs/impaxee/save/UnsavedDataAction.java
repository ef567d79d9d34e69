package com.renvorio.pacs.impaxee.save;

/**
 * What happens to unsaved data when its patient or study is closed.
 */
public enum UnsavedDataAction {
	/** saved without asking */
	AUTO_SAVE,
	/** listed in the unsaved-data dialog */
	ASK_USER,
	/** dropped */
	DISCARD
}
