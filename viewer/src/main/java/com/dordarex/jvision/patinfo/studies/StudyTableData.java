package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;

import org.dcm4che3.data.Tag;

/**
 * A row of the study list: a study group, whether the palette shows its display sets (open) and
 * whether it shows only its key images (collapsed).
 */
class StudyTableData {

	private final IStudyDataGroup study;
	private boolean open = true;
	private boolean collapsed;

	StudyTableData(IStudyDataGroup study) {
		this.study = study;
	}

	IStudyDataGroup getStudy() {
		return study;
	}

	boolean isOpen() {
		return open;
	}

	void setOpen(boolean open) {
		this.open = open;
	}

	boolean isCollapsed() {
		return collapsed;
	}

	void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	/**
	 * Whether it can show its key images only: one of its studies has key images.
	 */
	boolean isCollapsable() {
		for (IStudyData data : study.getStudies()) {
			if (!data.getKeyImageManager().getKeyImages().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The digest and description of its studies, the text of its row.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (IStudyData data : study.getStudies()) {
			String description = data.getDicomObject().getString(Tag.StudyDescription);
			text.append(text.length() == 0 ? "" : ", ").append(DisplaySetLabelGroup.getStudyDigest(data))
					.append(description == null ? "" : " " + description);
		}
		return text.toString();
	}
}
