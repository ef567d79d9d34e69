package com.renvorio.pacs.impaxee.splitsort.model;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;

/**
 * Splits a patient's series into display sets and sorts their frames.
 */
public interface ISplitAndSortRuntime {

	IDisplaySet[] getDisplaySets();

	IPatientRepresentation getPatientRepresentation();
}
