package com.renvorio.pacs.impaxee.gui.selection;

import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Studies as the data of a selection, labelled as the series selection titles them; the study it
 * is made with is the one already loaded, the other studies of its patient may be added.
 */
public class StudySelectionData {

	private final IStudyData loadedStudy;

	public StudySelectionData(IStudyData loadedStudy) {
		this.loadedStudy = loadedStudy;
	}

	public IStudyData getLoadedData() {
		return loadedStudy;
	}

	/**
	 * The patient's other studies, newest first; they are the study objects of its display sets.
	 */
	public List<IStudyData> getAdditionalData() {
		List<IStudyData> studies = new ArrayList<IStudyData>(loadedStudy.getParent().getStudies());
		studies.remove(loadedStudy);
		return studies;
	}

	public String getLabel(IStudyData study) {
		return DisplaySetLabelGroup.getStudyTitle(study);
	}
}
