package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataElement;

/**
 * Collects unsaved data and sorts it by what is to be done with it.
 */
public interface IUnsavedDataMapContainer {

	boolean isEmpty();

	/**
	 * The data whose type has the action; empty when there is none.
	 */
	IUnsavedDataMap getUnsavedData(UnsavedDataAction action);

	/**
	 * Adds the element of the patient, unless its type is discarded.
	 */
	void put(IPatientRepresentation patient, UnsavedDataElement element);
}
