package com.dordarex.base.data;

import org.dcm4che3.data.Attributes;

/**
 * An image object (a DICOM instance) of a series, with one or more frames.
 */
public interface IImageObjectData {

	Attributes getDicomObject();

	ISeriesData getParent();

	IFrameObjectData[] frames();
}
