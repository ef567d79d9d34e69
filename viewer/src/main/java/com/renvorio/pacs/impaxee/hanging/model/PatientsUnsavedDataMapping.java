package com.renvorio.pacs.impaxee.hanging.model;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.gui.UnsavedDataElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The unsaved data of patients, per patient in the order they were put.
 */
@SuppressWarnings("serial")
public class PatientsUnsavedDataMapping extends LinkedHashMap<IPatientRepresentation, List<UnsavedDataElement>> {

	/**
	 * The elements of all patients, patient by patient.
	 */
	public Collection<UnsavedDataElement> getAllUnsavedData() {
		List<UnsavedDataElement> all = new ArrayList<UnsavedDataElement>();
		values().forEach(all::addAll);
		return all;
	}
}
