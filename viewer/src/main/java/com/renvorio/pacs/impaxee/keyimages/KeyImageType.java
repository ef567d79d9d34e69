package com.renvorio.pacs.impaxee.keyimages;

/**
 * What a frame is marked as a key image for.
 */
public enum KeyImageType {
	OfInterest, ForConference
}
