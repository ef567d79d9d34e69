package com.dordarex.base.data;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * A series of a study.
 */
public interface ISeriesData extends IDataObject {

	IStudyData getParent();

	/**
	 * The image objects, in instance order.
	 */
	List<IImageObjectData> getObjects();

	/**
	 * The attributes of the series' first image.
	 */
	Attributes getDicomObject();

	/**
	 * The secondary capture type of a series that the viewer captured, or null for a series that
	 * came from the archive.
	 */
	String getSecondaryCaptureType();

	/**
	 * True unless the series is a capture that has not been stored yet.
	 */
	boolean isSecondaryCaptureSaved();

	void setSecondaryCaptureSaved(boolean saved);
}
