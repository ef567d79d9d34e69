package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import org.dcm4che3.data.Attributes;

/**
 * A presentation state of a study: its data set, and whether it still holds graphic annotations
 * that are not stored in the archive.
 */
public interface IPresentationStateInfo {

	/**
	 * The presentation state's attributes (DICOM grayscale softcopy presentation state).
	 */
	Attributes getDataset();

	/**
	 * True for a state that keeps a display's state while the display shows other data; it is not
	 * stored in the archive.
	 */
	boolean isTemporary();

	/**
	 * True when the graphic annotations differ from those stored in the archive.
	 */
	boolean containsUnsavedGraphicAnnotations();
}
