package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

/**
 * The information of an image that the viewer reads from its attributes.
 */
public interface IImageInformation {

	/**
	 * The kind of image, told by its SOP class. The two-letter names are the DICOM modality
	 * codes.
	 */
	enum ImageClass {
		UNKNOWN,
		CT("1.2.840.10008.5.1.4.1.1.2", "1.2.840.10008.5.1.4.1.1.2.1"),
		MR("1.2.840.10008.5.1.4.1.1.4", "1.2.840.10008.5.1.4.1.1.4.1"),
		PT("1.2.840.10008.5.1.4.1.1.128"),
		NM("1.2.840.10008.5.1.4.1.1.20"),
		CR("1.2.840.10008.5.1.4.1.1.1"),
		DX("1.2.840.10008.5.1.4.1.1.1.1"),
		MG("1.2.840.10008.5.1.4.1.1.1.2"),
		US("1.2.840.10008.5.1.4.1.1.6.1"),
		XA("1.2.840.10008.5.1.4.1.1.12.1"),
		SC("1.2.840.10008.5.1.4.1.1.7");

		private final String[] sopClassUIDs;

		ImageClass(String... sopClassUIDs) {
			this.sopClassUIDs = sopClassUIDs;
		}

		boolean hasSOPClass(String sopClassUID) {
			for (String uid : sopClassUIDs) {
				if (uid.equals(sopClassUID)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The Modality, or null when the image has none.
	 */
	String getModality();

	ImageClass getImageClass();

	String getStudyInstanceUID();

	/**
	 * Acquisition Date and Time joined, or null without an Acquisition Date.
	 */
	Date getAcquisitionDateTime();

	Attributes getDataset();

	/**
	 * The linear mappings of the Real World Value Mapping Sequence, in order.
	 */
	Iterable<? extends IValueMapping> getRealWorldValueMappings();
}
