package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;

/**
 * This is an extension of {@link UnsavedDataElement}. It adds the feature to be marked for the save process.
 */
public class UnsavedSelectableDataElement extends UnsavedDataElement {
	/**
	 * Starts true, so every new element is selected for saving until it is cleared.
	 */
	private boolean markedForSave = true;

	public UnsavedSelectableDataElement(ISaveItemFactory saveItemFactory, IPatientRepresentation patientRepresentation) {
		super(saveItemFactory, patientRepresentation);
	}

	public boolean getMarkedForSave() {
		return markedForSave;
	}

	public void setMarkedForSave(boolean markedForSave) {
		this.markedForSave = markedForSave;
	}
}
