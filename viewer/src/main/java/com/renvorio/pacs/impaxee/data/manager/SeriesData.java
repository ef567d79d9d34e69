/*
 * Holds a series' image objects, in the list that code of this package fills, and whether its
 * secondary capture is saved.
 */
package com.renvorio.pacs.impaxee.data.manager;

import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * A series read from the archive.
 */
class SeriesData implements ISeriesData {

	private final StudyData parent;
	final List<IImageObjectData> objects = new ArrayList<>();
	/**
	 * Starts as saved and changes only through setSecondaryCaptureSaved.
	 */
	private boolean secondaryCaptureSaved = true;

	SeriesData(StudyData parent) {
		this.parent = parent;
	}

	@Override
	public IStudyData getParent() {
		return parent;
	}

	@Override
	public List<IImageObjectData> getObjects() {
		return objects;
	}

	@Override
	public Attributes getDicomObject() {
		// The series takes its attributes from its first object, so it needs at least one.
		return objects.get(0).getDicomObject();
	}

	/**
	 * Always null: the series of the archive are no captures of the viewer.
	 */
	@Override
	public String getSecondaryCaptureType() {
		return null;
	}

	@Override
	public boolean isSecondaryCaptureSaved() {
		return secondaryCaptureSaved;
	}

	@Override
	public void setSecondaryCaptureSaved(boolean saved) {
		secondaryCaptureSaved = saved;
	}
}
