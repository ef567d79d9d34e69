package com.renvorio.pacs.impaxee.presentationstate;

/**
 * What a presentation state is kept for; a temporary one keeps a display's state while it shows
 * other data.
 */
public enum PresentationStateType {
	TEMPORARY
}
