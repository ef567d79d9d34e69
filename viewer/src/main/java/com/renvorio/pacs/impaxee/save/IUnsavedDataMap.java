package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataElement;

import java.util.List;

/**
 * The unsaved data of patients, per patient in the order they were put.
 */
public interface IUnsavedDataMap {

	/**
	 * The number of elements of all patients.
	 */
	int size();

	boolean isEmpty();

	List<IPatientRepresentation> getPatients();

	List<UnsavedDataElement> getUnsavedData(IPatientRepresentation patient);

	/**
	 * The elements of all patients, patient by patient.
	 */
	List<UnsavedDataElement> getAllUnsavedData();

	/**
	 * The elements of all patients in the order they are saved: by type.
	 */
	Iterable<UnsavedDataElement> getAllSortedUnsavedData();
}
