package com.renvorio.pacs.data.shared.valuemapping;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * The SUV data of a PET series, read from the attributes of one of its images: Units, Decay Correction and
 * the first item of the Radiopharmaceutical Information Sequence (dose in Bq, half-life in s, start time).
 */
public class SUVData implements ISUVData {

	/**
	 * Acquisition Date (0008,0022) and Acquisition Time (0008,0032) combined.
	 */
	private static final long ACQUISITION_DATE_AND_TIME = ((long) Tag.AcquisitionDate << 32) | Tag.AcquisitionTime;

	private final Date baseDate;
	private final ISUVStudyData studyData;
	private final boolean bqml;
	private final DecayCorrectionMethod decayCorrection;
	private final double dose;
	private final double halfLife;
	private final Date startTime;
	private final Date acquisitionDateTime;

	/**
	 * @param baseDate the time the dose decays to for all images, or null to take each image's acquisition
	 *            date and time
	 */
	public SUVData(Attributes attributes, Date baseDate, ISUVStudyData studyData) {
		this.baseDate = baseDate;
		this.studyData = studyData;
		Sequence sequence = attributes.getSequence(Tag.RadiopharmaceuticalInformationSequence);
		Attributes radiopharmaceutical = sequence == null || sequence.isEmpty() ? new Attributes() : sequence.get(0);
		bqml = "BQML".equalsIgnoreCase(attributes.getString(Tag.Units)); //$NON-NLS-1$
		decayCorrection = DecayCorrectionMethod.get(attributes);
		dose = radiopharmaceutical.getDouble(Tag.RadionuclideTotalDose, Double.NaN);
		halfLife = radiopharmaceutical.getDouble(Tag.RadionuclideHalfLife, Double.NaN);
		startTime = radiopharmaceutical.getDate(Tag.RadiopharmaceuticalStartTime);
		acquisitionDateTime = ValueMappingUtils.getDateAndTime(ACQUISITION_DATE_AND_TIME, attributes);
	}

	@Override
	public boolean isDataFromDicomComplete() {
		return bqml && decayCorrection != null && dose > 0 && halfLife > 0 && startTime != null
			&& (baseDate != null || acquisitionDateTime != null) && studyData.getBodyMeasure() > 0;
	}

	/**
	 * No values are entered by hand, so data is needed exactly when the attributes lack it.
	 */
	@Override
	public boolean needsData() {
		return !isDataFromDicomComplete();
	}

	/**
	 * The injection being one for the series, the delays are equal when the acquisition date-times are.
	 */
	@Override
	public AcquisitionDelayStatus getAcquisitionDelayStatus(List<Attributes> images) {
		Date first = images.isEmpty() ? null : ValueMappingUtils.getDateAndTime(ACQUISITION_DATE_AND_TIME, images.get(0));
		for (Attributes image : images) {
			Date date = ValueMappingUtils.getDateAndTime(ACQUISITION_DATE_AND_TIME, image);
			if (date == null || !date.equals(first)) {
				return AcquisitionDelayStatus.NOT_ALL_EQUAL;
			}
		}
		return AcquisitionDelayStatus.ALL_EQUAL;
	}

	@Override
	public IStandardizedUptakeValueMethod getMethod() {
		return studyData.getMethod();
	}

	@Override
	public void setMethod(IStandardizedUptakeValueMethod method) {
		studyData.setMethod(method);
	}

	/**
	 * With START the dose decays from the start time, on the day of the reference, to the reference; with
	 * ADMIN the images are corrected to the injection and the dose is taken whole.
	 */
	@Override
	public double getFactor(Date acquisitionDateTime) {
		Date reference = baseDate != null ? baseDate : acquisitionDateTime;
		if (reference == null || !isDataFromDicomComplete()) {
			return Double.NaN;
		}
		double delay = 0;
		if (decayCorrection == DecayCorrectionMethod.START) {
			Calendar injection = Calendar.getInstance();
			injection.setTime(startTime);
			Calendar day = Calendar.getInstance();
			day.setTime(reference);
			injection.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			delay = (reference.getTime() - injection.getTimeInMillis()) / 1000.0;
		}
		return studyData.getBodyMeasure() * Math.pow(2, delay / halfLife) / dose;
	}
}
