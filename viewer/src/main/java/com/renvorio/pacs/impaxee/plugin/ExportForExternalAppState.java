package com.renvorio.pacs.impaxee.plugin;

/**
 * How the choice of data for an external application ended: the names of the property changes
 * that ExportForExternalAppDialog sends to the waiting view.
 */
public enum ExportForExternalAppState {
	/** The chosen display sets are to be handed over; they are the event's new value. */
	EXPORT,
	/** The user closed the dialog. */
	CANCELED;

	public String getMode() {
		return name();
	}
}
