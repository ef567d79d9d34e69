/*
 * Checks two value mapping rules on a sample archive written to a fresh temporary folder for each
 * test: when SUV data built from a series' DICOM attributes counts as complete, and how an image's
 * real world value mappings get their labels and values. The SUV test starts from the PET display
 * set's attributes and changes one attribute in each copy, checking that each change leaves the
 * data incomplete. It then compares the acquisition delay status over the PET volume before and
 * after one slice's time is moved.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.data.shared.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.valuemapping.ISUVData.AcquisitionDelayStatus;
import com.renvorio.pacs.data.shared.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.data.shared.valuemapping.SUVData;
import com.renvorio.pacs.data.shared.valuemapping.SUVStudyData;
import com.renvorio.pacs.data.shared.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.pacs.data.shared.valuemapping.ValueMappingUtils;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.ImageInformation2;

import java.nio.file.Path;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that decide SUV support of the sample archive's PET series, and real world value mappings.
 */
class ValueMappingTest {

	/**
	 * Series Date and Time, the base date of the sample PET (all its images are acquired at that time).
	 */
	private static final long SERIES_DATE_AND_TIME = ((long) Tag.SeriesDate << 32) | Tag.SeriesTime;

	@TempDir
	Path archive;

	private IDisplaySet ct;
	private IDisplaySet pet;

	@BeforeEach
	void load() throws Exception {
		SampleArchive.write(archive.toFile());
		DataManager.setArchiveFolder(archive.toFile());
		// The indices below rely on the decomposition order: the first display set is the CT and
		// the third is the PET.
		IDisplaySet[] displaySets = DataManager.getInstance().getPatientRepresentation("DOE-0001").getDecompositionRuntime().getDisplaySets();
		ct = displaySets[0];
		pet = displaySets[2];
	}

	/**
	 * The SUV data of a display set as the program builds it, with the study's method.
	 */
	private static SUVData suvData(Attributes attributes, StandardizedUptakeValueMethod method) {
		// The packed key puts Series Date in the high 32 bits and Series Time in the low ones, and
		// the same attributes feed both the image data and the study data.
		return new SUVData(attributes, ValueMappingUtils.getDateAndTime(SERIES_DATE_AND_TIME, attributes), new SUVStudyData(attributes, method));
	}

	@Test
	void supportNeedsPetInBqmlWithDecayCorrectionAndEqualDelaysIn3D() {
		Attributes attributes = pet.getOneObject().getDicomObject();
		assertTrue(suvData(attributes, StandardizedUptakeValueMethod.BodyWeight).isDataFromDicomComplete());
		assertTrue(suvData(ct.getOneObject().getDicomObject(), StandardizedUptakeValueMethod.BodyWeight).needsData());

		// Each variant is a copy of the PET attributes with one value changed, so the original
		// stays intact for the checks that follow.
		Attributes counts = new Attributes(attributes);
		counts.setString(Tag.Units, null, "CNTS");
		assertTrue(suvData(counts, StandardizedUptakeValueMethod.BodyWeight).needsData());
		Attributes uncorrected = new Attributes(attributes);
		uncorrected.setString(Tag.DecayCorrection, null, "NONE");
		assertTrue(suvData(uncorrected, StandardizedUptakeValueMethod.BodyWeight).needsData());
		Attributes sexless = new Attributes(attributes);
		sexless.setString(Tag.PatientSex, null, "O");
		// Lean body mass depends on the patient sex, so with O the data from DICOM is not complete
		// for that method.
		assertFalse(suvData(sexless, StandardizedUptakeValueMethod.LeanBodyMass).isDataFromDicomComplete());

		List<Attributes> volume = DisplaySetUtils.getAttributes(pet);
		ISUVData data = suvData(attributes, StandardizedUptakeValueMethod.BodyWeight);
		assertEquals(AcquisitionDelayStatus.ALL_EQUAL, data.getAcquisitionDelayStatus(volume));
		// Slice 5 is replaced by a copy with a later acquisition time, so its delay differs from
		// the other slices.
		Attributes later = new Attributes(volume.get(5));
		later.setString(Tag.AcquisitionTime, null, "093400");
		volume.set(5, later);
		assertEquals(AcquisitionDelayStatus.NOT_ALL_EQUAL, data.getAcquisitionDelayStatus(volume));
	}

	@Test
	void realWorldValueMappingsWithoutLabelAreNumbered() {
		// Builds an image whose Real World Value Mapping Sequence holds one labelled item and one
		// item with neither a label nor an intercept.
		Attributes image = new Attributes();
		Sequence sequence = image.newSequence(Tag.RealWorldValueMappingSequence, 2);
		Attributes named = new Attributes();
		named.setString(Tag.LUTLabel, null, "Flow");
		named.setString(Tag.RealWorldValueSlope, null, "0.5");
		named.setString(Tag.RealWorldValueIntercept, null, "-10");
		Attributes unnamed = new Attributes();
		unnamed.setString(Tag.RealWorldValueSlope, null, "2");
		sequence.add(named);
		sequence.add(unnamed);

		List<RealWorldValueMapping> mappings = new ImageInformation2(image).getRealWorldValueMappings();
		// The unlabelled item is named by its 1-based position in the sequence, here 2.
		assertEquals(List.of("Flow", "Unknown (2)"), mappings.stream().map(RealWorldValueMapping::getLabel).toList());
		// The value is stored value times slope plus intercept: 100 × 0.5 − 10 = 40, and with no
		// intercept the second gives 100 × 2 + 0 = 200.
		assertEquals(40, mappings.get(0).applyMapping(100), 1e-9);
		assertEquals(200, mappings.get(1).applyMapping(100), 1e-9);
	}
}
