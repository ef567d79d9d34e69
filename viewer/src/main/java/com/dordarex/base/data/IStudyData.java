package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.valuemapping.ISUVStudyData;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * A study of a patient. A study is also the group that holds just itself.
 */
public interface IStudyData extends IStudyDataGroup {

	/**
	 * The study's key: its Study Instance UID.
	 */
	String getKey();

	String getStudyInstanceUID();

	IPatientData getParent();

	/**
	 * The series, by series number.
	 */
	List<ISeriesData> getSeries();

	/**
	 * Patient and study level attributes.
	 */
	Attributes getDicomObject();

	KeyImageManager getKeyImageManager();

	/**
	 * The SUV data shared by the study's PET series, or null until it is set.
	 */
	ISUVStudyData getSUVData();

	void setSUVData(ISUVStudyData suvData);

	/**
	 * The presentation states of the study's images.
	 */
	FramePresentationStateProviderContainer getFramePresentationStateProviderContainer();
}
