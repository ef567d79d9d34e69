package com.renvorio.pacs.impaxee.splitsort.model.xml;

/**
 * A DICOM attribute that frames are sorted by.
 */
public class SortField {

	private int tag;

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
