/*
 * Stand-in for dcm4che's org.dcm4che3.data.Tag (dcm4che is not served by a registry): the DICOM
 * tags that the viewer uses, as (group << 16 | element).
 */
package org.dcm4che3.data;

/**
 * This stub declares only the tags listed here, unlike dcm4che's Tag, which declares every tag of
 * the standard dictionary. The stub's ElementDictionary builds its keywords from these fields, so
 * any other keyword gives -1 there.
 */
public class Tag {
	public static final int SOPClassUID = 0x00080016;
	public static final int SOPInstanceUID = 0x00080018;
	public static final int PatientName = 0x00100010;
	public static final int PatientID = 0x00100020;
	public static final int StudyInstanceUID = 0x0020000D;
	// Data model and image archive
	public static final int ImageType = 0x00080008;
	public static final int StudyDate = 0x00080020;
	public static final int SeriesDate = 0x00080021;
	public static final int AcquisitionDate = 0x00080022;
	public static final int StudyTime = 0x00080030;
	public static final int SeriesTime = 0x00080031;
	public static final int AcquisitionTime = 0x00080032;
	public static final int AcquisitionDateTime = 0x0008002A;
	public static final int AccessionNumber = 0x00080050;
	public static final int Modality = 0x00080060;
	public static final int StudyDescription = 0x00081030;
	public static final int SeriesDescription = 0x0008103E;
	public static final int PatientBirthDate = 0x00100030;
	public static final int PatientSex = 0x00100040;
	public static final int PatientSize = 0x00101020;
	public static final int PatientWeight = 0x00101030;
	public static final int Radiopharmaceutical = 0x00180031;
	public static final int SliceThickness = 0x00180050;
	public static final int RadiopharmaceuticalStartTime = 0x00181072;
	public static final int RadionuclideTotalDose = 0x00181074;
	public static final int RadionuclideHalfLife = 0x00181075;
	public static final int SeriesInstanceUID = 0x0020000E;
	public static final int SeriesNumber = 0x00200011;
	public static final int InstanceNumber = 0x00200013;
	public static final int ImagePositionPatient = 0x00200032;
	public static final int ImageOrientationPatient = 0x00200037;
	public static final int FrameOfReferenceUID = 0x00200052;
	public static final int SliceLocation = 0x00201041;
	public static final int PhotometricInterpretation = 0x00280004;
	public static final int Rows = 0x00280010;
	public static final int Columns = 0x00280011;
	public static final int PixelSpacing = 0x00280030;
	public static final int CorrectedImage = 0x00280051;
	public static final int BitsAllocated = 0x00280100;
	public static final int BitsStored = 0x00280101;
	public static final int WindowCenter = 0x00281050;
	public static final int WindowWidth = 0x00281051;
	public static final int RescaleIntercept = 0x00281052;
	public static final int RescaleSlope = 0x00281053;
	public static final int RadiopharmaceuticalInformationSequence = 0x00540016;
	public static final int Units = 0x00541001;
	public static final int DecayCorrection = 0x00541102;
	// Real world value mappings
	public static final int RealWorldValueMappingSequence = 0x00409096;
	public static final int LUTLabel = 0x00409210;
	public static final int RealWorldValueIntercept = 0x00409224;
	public static final int RealWorldValueSlope = 0x00409225;
	// Presentation states
	public static final int ReferencedSeriesSequence = 0x00081115;
	public static final int ReferencedImageSequence = 0x00081140;
	public static final int ReferencedSOPInstanceUID = 0x00081155;
	public static final int GraphicAnnotationSequence = 0x00700001;
	public static final int SoftcopyVOILUTSequence = 0x00283110;
	// Key object selections
	public static final int ContentDate = 0x00080023;
	public static final int ContentTime = 0x00080033;
	public static final int GraphicAnnotationUnits = 0x00700005;
	public static final int GraphicObjectSequence = 0x00700009;
	public static final int GraphicData = 0x00700022;
	public static final int GraphicType = 0x00700023;
	public static final int ContentLabel = 0x00700080;
	public static final int ContentDescription = 0x00700081;
	public static final int PresentationCreationDate = 0x00700082;
	public static final int PresentationCreationTime = 0x00700083;
	public static final int ContentCreatorName = 0x00700084;
}
