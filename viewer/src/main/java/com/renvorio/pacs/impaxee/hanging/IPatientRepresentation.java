package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IPatientData;

import org.dcm4che3.data.PersonName;

/**
 * A loaded patient as the viewer shows it: its data and its hangings.
 */
public interface IPatientRepresentation {

	/**
	 * The Patient Name, or null when the patient has none.
	 */
	PersonName getPatientName();

	IPatientData getPatientData();

	/**
	 * The same key as getPatientData().getKey().
	 */
	String getPatientKey();

	int countHangings();

	IHanging getHanging(int index);

	/**
	 * The runtime that splits the patient's series into display sets.
	 */
	ISplitAndSortRuntime getDecompositionRuntime();
}
