package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;

/**
 * Unsaved data of one kind: it makes the item that saves it.
 */
public interface ISaveItemFactory extends IGUIElement {

	UnsavedDataTypes getType();

	/**
	 * The item that saves the data of the patient, or null when it cannot be saved.
	 */
	ISaveItem newSaveItem(IPatientRepresentation patientRepresentation);

	/**
	 * The data for the log: its type and name.
	 */
	default String toLoggingString() {
		return getType() + " " + getVisibleName();
	}
}
