package com.renvorio.pacs.listtext.lta.util;

/**
 * Modalities of images, by their DICOM code.
 */
public enum Modality {
	CT, MR, PT, NM, CR, DX, MG, US, XA, OT;

	/**
	 * The DICOM code of the modality, e.g. "PT".
	 */
	public String dicom() {
		return name();
	}
}
