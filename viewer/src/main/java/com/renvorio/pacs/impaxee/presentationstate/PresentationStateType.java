package com.renvorio.pacs.impaxee.presentationstate;

/**
 * What a presentation state is kept for; a temporary one keeps a display's state while it shows
 * other data, a stored one is stored in the archive.
 */
public enum PresentationStateType {
	TEMPORARY, STORED
}
