package com.renvorio.pacs.impaxee.actions;

/**
 * The data a data action works on, from the current image to all displayed images.
 */
public enum PDataScope {
	CurrentImage, SelectedImages, CurrentDisplay, CurrentScreen, AllDisplayed, CurrentStudy, FullStudy, FullStudyGroup, KeyImages
}
