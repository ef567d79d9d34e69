/*
 * Adds a save-selection flag to an unsaved data element. The flag starts true, so each element is
 * marked for saving until setMarkedForSave(false) is called.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;

public class UnsavedSelectableDataElement extends UnsavedDataElement {

	private boolean markedForSave = true;

	
	public boolean getMarkedForSave() {
		return markedForSave;
	}

	public void setMarkedForSave(boolean markedForSave) {
		this.markedForSave = markedForSave;
	}
	
	public UnsavedSelectableDataElement(ISaveItemFactory factory, IPatientRepresentation patient) {
		super(factory, patient);
	}
}
