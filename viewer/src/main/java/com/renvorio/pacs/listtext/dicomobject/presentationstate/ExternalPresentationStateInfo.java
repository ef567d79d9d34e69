package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import org.dcm4che3.data.Attributes;

/**
 * A presentation state held apart from the images it references: one read from or stored in the
 * archive, or the temporary state of a display set.
 */
public class ExternalPresentationStateInfo implements IPresentationStateInfo {

	private final Attributes dataset;

	private final int displaySetID;

	private final boolean temporary;

	private final boolean unsavedGraphicAnnotations;

	/**
	 * A presentation state stored in the archive.
	 *
	 * @param displaySetID the display set whose state was stored, -1 for none
	 */
	public ExternalPresentationStateInfo(Attributes dataset, int displaySetID) {
		this(dataset, displaySetID, false, false);
	}

	public ExternalPresentationStateInfo(Attributes dataset, int displaySetID, boolean temporary, boolean unsavedGraphicAnnotations) {
		this.dataset = dataset;
		this.displaySetID = displaySetID;
		this.temporary = temporary;
		this.unsavedGraphicAnnotations = unsavedGraphicAnnotations;
	}

	@Override
	public Attributes getDataset() {
		return dataset;
	}

	public int getDisplaySetID() {
		return displaySetID;
	}

	@Override
	public boolean isTemporary() {
		return temporary;
	}

	@Override
	public boolean containsUnsavedGraphicAnnotations() {
		return unsavedGraphicAnnotations;
	}
}
