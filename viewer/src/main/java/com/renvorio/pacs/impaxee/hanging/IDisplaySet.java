package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.data.shared.valuemapping.ISUVData;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;

/**
 * Frames that are shown together in one display, e.g. the images of a series.
 */
public interface IDisplaySet {

	/**
	 * Unique among the display sets of the running program.
	 */
	int getID();

	IStudyData getStudy();

	IStudyDataGroup getStudyGroup();

	ISplitAndSortRuntime getSplitAndSortRuntime();

	/**
	 * The frames as rows: one row per navigation position (e.g. per slice), in instance order.
	 */
	IFrameObjectData[][] getFrames();

	/**
	 * All frames, in order.
	 */
	IFrameObjectData[] getObjects();

	/**
	 * The first frame.
	 */
	IFrameObjectData getOneObject();

	int getTotalFrameCount();

	/**
	 * True when every frame has an image position and orientation.
	 */
	boolean hasLocationInformation();

	/**
	 * The distance in mm between the plane of row i and that of the next row (of the previous
	 * one for the last row); the slice thickness for a single row.
	 */
	double getSliceDistance(int i);

	/**
	 * True when the rows are steps in space rather than in time.
	 */
	boolean isPrimaryNavigationInSpace();

	boolean isBeingLossyPrefetched();

	/**
	 * Counts the displays that show the display set.
	 */
	void incrementLoadCount();

	void decrementLoadCount();

	/**
	 * True while at least one display shows the display set.
	 */
	boolean isDisplayedInImageArea();

	/**
	 * The SUV data of the display set, or null until it is set.
	 */
	ISUVData getSUVData();

	void setSUVData(ISUVData suvData);
}
