package com.renvorio.pacs.impaxee.plugin;

/**
 * What the user chooses to hand to an external application.
 */
public enum ExportForExternalAppMode {
	/** All display sets of the chosen studies. */
	EXPORT_DISPLAYSETS_OF_STUDIES,
	/** The chosen display sets. */
	EXPORT_DISPLAYSETS
}
