package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.model.PatientsUnsavedDataMapping;
import com.dordarex.base.data.IStudyData;

public interface IUnsavedDataCollector {

	/**
	 * Extension point id that the Eclipse factory looks up to find the collector contributions.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.UnsavedDataCollector"; //$NON-NLS-1$
	
	
	/**
	 * A collector can add items to a PatientsUnsavedDataMapping instance. This instance is then used to
	 * create a visible data structure representing the not saved data. This visible data structure can be
	 * an UnsavedSelectableDataElement in which it is possible to save, at a later stage, only a selected
	 * subset of the unsaved data, or a simple UnsavedDataElement object if the data should all be saved
	 * together.   
	 * 
	 * @param patient the patient for which the collector can search for unsaved data. 
	 * @param study the study for which the collector can search for unsaved data.
	 * @param unsavedData The PatientsUnsavedDataMapping instance to which found unsaved data should be added.
	 */
	public void collectUnsavedData(IPatientRepresentation patient, IStudyData study, PatientsUnsavedDataMapping unsavedData);
	
}
