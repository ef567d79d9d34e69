package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

/**
 * A way of showing a patient's studies: the display sets and the studies they come from.
 */
public interface IHanging {

	ISplitAndSortRuntime getSplitAndSortRuntime();

	IStudyContainer getStudyContainer();
}
