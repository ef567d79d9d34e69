/*
 * Reads the image information from the wrapped attributes on every call, with nothing cached, so
 * later changes to the dataset show through. The image class comes from matching the SOP Class UID
 * against the UID lists of the ImageClass constants.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.impaxee.valuemapping.RealWorldValueMappingFactory;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The image information read from an image's attributes.
 */
public class ImageInformation2 implements IImageInformation {

	/**
	 * Acquisition Date (0008,0022) and Acquisition Time (0008,0032) combined.
	 */
	private static final long ACQUISITION_DATE_AND_TIME = ((long) Tag.AcquisitionDate << 32) | Tag.AcquisitionTime;

	private final Attributes dataset;

	public ImageInformation2(Attributes dataset) {
		this.dataset = dataset;
	}

	/**
	 * The image class of a SOP class, UNKNOWN for an unknown or missing one.
	 */
	public static ImageClass getImageClass(String sopClassUID) {
		// The first constant whose UIDs include the given one wins. UNKNOWN lists none, so a null
		// or unlisted UID falls through to it. For example, 1.2.840.10008.5.1.4.1.1.2.1 gives CT.
		for (ImageClass imageClass : ImageClass.values()) {
			if (imageClass.hasSOPClass(sopClassUID)) {
				return imageClass;
			}
		}
		return ImageClass.UNKNOWN;
	}

	@Override
	public String getModality() {
		return dataset.getString(Tag.Modality);
	}

	@Override
	public ImageClass getImageClass() {
		return getImageClass(dataset.getString(Tag.SOPClassUID));
	}

	@Override
	public String getStudyInstanceUID() {
		return dataset.getString(Tag.StudyInstanceUID);
	}

	@Override
	public Date getAcquisitionDateTime() {
		// Given a long, getDate joins the date from the tag in the upper 32 bits with the time
		// from the tag in the lower 32 bits.
		return dataset.getDate(ACQUISITION_DATE_AND_TIME);
	}

	@Override
	public Attributes getDataset() {
		return dataset;
	}

	@Override
	public List<RealWorldValueMapping> getRealWorldValueMappings() {
		// The factory runs again on each call.
		return RealWorldValueMappingFactory.create(dataset);
	}
}
