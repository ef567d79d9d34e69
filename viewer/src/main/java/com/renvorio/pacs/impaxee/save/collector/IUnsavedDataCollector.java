package com.renvorio.pacs.impaxee.save.collector;

import com.renvorio.pacs.impaxee.save.IPatientStudyFilter;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMapContainer;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;

/**
 * Finds unsaved data of one type that a part of the viewer keeps for itself.
 */
public interface IUnsavedDataCollector {

	/**
	 * Puts the unsaved data of the filter's patients and studies into the container.
	 */
	void collectUnsavedData(IPatientStudyFilter filter, IUnsavedDataMapContainer container);

	UnsavedDataTypes getType();
}
