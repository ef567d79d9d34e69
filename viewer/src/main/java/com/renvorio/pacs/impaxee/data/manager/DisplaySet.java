/*
 * Presents one series as a display set with one row per frame, so navigation steps frame by frame.
 * The constructor flattens the frames of the series' objects once into a fixed array, and every
 * getter reads that array. Spacing between rows comes from image positions projected onto the
 * first frame's plane normal. A synchronized load count records how many displays show the set,
 * and the SUV data is kept as given until replaced.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.data.shared.valuemapping.ISUVData;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The display set of one series: one row per frame, in instance order.
 */
class DisplaySet implements IDisplaySet {

	/**
	 * Shared by all display sets, so each instance gets a distinct id starting at 1, even when
	 * built on different threads.
	 */
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final int id = NEXT_ID.getAndIncrement();
	private final ISeriesData series;
	private final ISplitAndSortRuntime runtime;
	private final IFrameObjectData[] frames;
	private int loadCount;
	private ISUVData suvData;

	DisplaySet(ISeriesData series, ISplitAndSortRuntime runtime) {
		this.series = series;
		this.runtime = runtime;
		// Frames are taken in the order of the series' objects, and within each object in frame
		// order; objects added to the series later do not appear here.
		List<IFrameObjectData> list = new ArrayList<>();
		for (IImageObjectData object : series.getObjects()) {
			list.addAll(Arrays.asList(object.frames()));
		}
		frames = list.toArray(new IFrameObjectData[0]);
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public IStudyData getStudy() {
		return series.getParent();
	}

	@Override
	public IStudyDataGroup getStudyGroup() {
		return series.getParent();
	}

	@Override
	public ISplitAndSortRuntime getSplitAndSortRuntime() {
		return runtime;
	}

	@Override
	public IFrameObjectData[][] getFrames() {
		// Wraps each frame in its own row: three frames give [[f0], [f1], [f2]].
		IFrameObjectData[][] rows = new IFrameObjectData[frames.length][];
		for (int i = 0; i < frames.length; i++) {
			rows[i] = new IFrameObjectData[] { frames[i] };
		}
		return rows;
	}

	@Override
	public IFrameObjectData[] getObjects() {
		// A copy, so callers cannot reorder or replace the set's frames.
		return frames.clone();
	}

	@Override
	public IFrameObjectData getOneObject() {
		return frames[0];
	}

	@Override
	public int getTotalFrameCount() {
		return frames.length;
	}

	@Override
	public boolean hasLocationInformation() {
		// Stops at the first frame without three position values or six orientation values; with
		// no frames at all the answer is true.
		for (IFrameObjectData frame : frames) {
			double[] position = frame.getDicomObject().getDoubles(Tag.ImagePositionPatient);
			double[] orientation = frame.getDicomObject().getDoubles(Tag.ImageOrientationPatient);
			if (position == null || position.length != 3 || orientation == null || orientation.length != 6) {
				return false;
			}
		}
		return true;
	}

	@Override
	public double getSliceDistance(int i) {
		// A single frame has no neighbour, so its slice thickness is used, 0 when absent.
		if (frames.length == 1) {
			return frames[0].getDicomObject().getDouble(Tag.SliceThickness, 0);
		}
		// Measures towards the next row, or the previous one for the last: with four frames, i = 3
		// compares frames 3 and 2.
		int other = i + 1 < frames.length ? i + 1 : i - 1;
		return Math.abs(getPlaneOffset(frames[other]) - getPlaneOffset(frames[i]));
	}

	/**
	 * The distance of the frame's plane from the origin, along the normal of the first frame.
	 */
	private double getPlaneOffset(IFrameObjectData frame) {
		// For orientation 1,0,0,0,1,0 the normal is 0,0,1 and the offset is the z position, so
		// frames at z 10 and 12.5 lie 2.5 apart.
		double[] normal = DisplaySetUtils.getNormal(frames[0].getDicomObject());
		double[] position = frame.getDicomObject().getDoubles(Tag.ImagePositionPatient);
		return position[0] * normal[0] + position[1] * normal[1] + position[2] * normal[2];
	}

	@Override
	public boolean isPrimaryNavigationInSpace() {
		return hasLocationInformation();
	}

	/**
	 * Always false: the archive gives every image at full quality.
	 */
	@Override
	public boolean isBeingLossyPrefetched() {
		return false;
	}

	@Override
	public synchronized void incrementLoadCount() {
		loadCount++;
	}

	@Override
	public synchronized void decrementLoadCount() {
		loadCount--;
	}

	@Override
	public synchronized boolean isDisplayedInImageArea() {
		return loadCount > 0;
	}

	@Override
	public ISUVData getSUVData() {
		return suvData;
	}

	@Override
	public void setSUVData(ISUVData suvData) {
		this.suvData = suvData;
	}

	@Override
	public String toString() {
		Attributes attributes = series.getDicomObject();
		return attributes.getString(Tag.SeriesNumber, "") + " " + attributes.getString(Tag.SeriesDescription, "") + " (" + frames.length + ")";
	}
}
