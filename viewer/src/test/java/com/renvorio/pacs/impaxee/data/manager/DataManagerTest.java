/*
 * Checks that DataManager turns the archive written by SampleArchive into patients, studies,
 * hangings and display sets. It also checks that frame pixels load on demand, that tokens render
 * windowed pixels, that unreadable pixel files are reported, that exported series are read back
 * and that key-image marks round-trip. Every test goes through load(), which writes the archive
 * only when it is missing, points the DataManager singleton at it and fetches the instance. Tests
 * that call load() a second time rely on the archive not being rewritten, so the files they
 * changed in between are what gets read.
 */
package com.renvorio.pacs.impaxee.data.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.gui.DisplaySetToken;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.keyimages.SaveKeyImagesItemFactory;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation.ImageClass;
import com.dordarex.base.data.IStudyData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads archives written by the sample-archive generator.
 */
class DataManagerTest {

	/**
	 * An instance field, so JUnit gives each test method its own empty folder and every test
	 * starts from a freshly written archive.
	 */
	@TempDir
	Path archive;

	private DataManager load() throws Exception {
		// The DOE-0001 folder shows that the archive is already written; skipping the write keeps
		// files a test has changed since its first call.
		if (!Files.exists(archive.resolve("DOE-0001"))) {
			SampleArchive.write(archive.toFile());
		}
		// The folder is set before getInstance; the tests read the instance returned here as one
		// that reflects the archive's current files.
		DataManager.setArchiveFolder(archive.toFile());
		return DataManager.getInstance();
	}

	@Test
	void patientsStudiesSeriesAndDisplaySets() throws Exception {
		List<IPatientRepresentation> patients = load().getPatientRepresentations();
		// The patients are expected in order Doe then Roe; only the family-name component is
		// compared.
		assertEquals(List.of("Doe", "Roe"), patients.stream().map(p -> p.getPatientName().get(PersonName.Component.FamilyName)).toList());
		IPatientRepresentation jane = DataManager.getInstance().getPatientRepresentation("DOE-0001");
		// Looking up by patient key must give the same object that the list holds, not an equal
		// one.
		assertSame(patients.get(0), jane);

		List<IStudyData> studies = jane.getPatientData().getStudies();
		// Hanging 0 is built around the patient's first study as its base study.
		IStudyData ct = jane.getHanging(0).getStudyContainer().getBaseStudy();
		assertSame(studies.get(0), ct);
		assertEquals("CT CHEST ABDOMEN", ct.getDicomObject().getString(Tag.StudyDescription));
		// The second study is classified relative to the hanging's base study, as its first prior.
		assertEquals(StudyType.FIRST_PRIOR, jane.getHanging(0).getStudyContainer().getStudyType(studies.get(1).getKey()));
		assertEquals(StudyType.BASE_STUDY, StudyType.getStudyGroupTypeByIdentifier(ct.getIdentifier()));

		// The three display sets are CT soft tissue, CT lung and PET, in that order, as the window
		// centres and the PET checks below show.
		IDisplaySet[] displaySets = jane.getDecompositionRuntime().getDisplaySets();
		assertEquals(3, displaySets.length);
		Attributes softTissue = displaySets[0].getOneObject().getDicomObject();
		Attributes lung = displaySets[1].getOneObject().getDicomObject();
		assertEquals("40", softTissue.getString(Tag.WindowCenter));
		assertEquals("-600", lung.getString(Tag.WindowCenter));
		// The two CT sets differ only in window centre (40 versus -600) and share one frame of
		// reference, so they show the same volume.
		assertEquals(softTissue.getString(Tag.FrameOfReferenceUID), lung.getString(Tag.FrameOfReferenceUID));
		// getFrames is indexed first by slice and then by frame within the slice; slice index 3
		// holds one frame whose InstanceNumber is 4, one more than the index.
		assertEquals(SampleArchive.CT_SLICES, displaySets[0].getFrames().length);
		assertEquals(1, displaySets[0].getFrames()[3].length);
		assertEquals(4, displaySets[0].getFrames()[3][0].getDicomObject().getInt(Tag.InstanceNumber, 0));
		// The distance at the last slice index is expected to equal the spacing of the sample
		// series, within 1e-9.
		assertEquals(SampleArchive.CT_SLICE_SPACING, displaySets[0].getSliceDistance(SampleArchive.CT_SLICES - 1), 1e-9);
		assertSame(ct, displaySets[1].getStudy());
		assertEquals(jane.getPatientKey(), displaySets[1].getStudy().getParent().getKey());

		IFrameObjectData pet = displaySets[2].getOneObject();
		assertEquals(ImageClass.PT, pet.getImageInformation().getImageClass());
		assertEquals("BQML", pet.getDicomObject().getString(Tag.Units));
		// The dose is read from the first item of the radiopharmaceutical sequence, with 0 as the
		// default when it is absent.
		assertEquals(370000000, pet.getDicomObject().getSequence(Tag.RadiopharmaceuticalInformationSequence).get(0)
			.getDouble(Tag.RadionuclideTotalDose, 0));
		// SimpleDateFormat parses in the JVM's default time zone.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20230207093000"), pet.getImageInformation().getAcquisitionDateTime());
		// Patient Roe's first display set holds every MR slice.
		assertEquals(SampleArchive.MR_SLICES, patients.get(1).getDecompositionRuntime().getDisplaySets()[0].getTotalFrameCount());
	}

	@Test
	void framePixelsAreLoadedWhenNeeded() throws Exception {
		IDisplaySet[] jane = load().getPatientRepresentation("DOE-0001").getDecompositionRuntime().getDisplaySets();
		IFrameObjectData ct = jane[0].getFrames()[10][0];
		CompletableFuture<IFrameObjectData> loaded = new CompletableFuture<>();
		ct.addListener(listener(loaded));
		// The first frameAvailable call completes the future with the loaded frame; the wait is
		// capped at ten seconds.
		assertSame(ct, loaded.get(10, TimeUnit.SECONDS));
		CompletableFuture<IFrameObjectData> again = new CompletableFuture<>();
		ct.addListener(listener(again));
		// A listener added after the pixels are loaded is called at once, inside addListener, so
		// the future is already done without waiting.
		assertTrue(again.isDone());

		int[] pixels = ct.getRawDataContainer().getValues();
		int[] pet = jane[2].getFrames()[10][0].getRawDataContainer().getValues();
		int[] mr = DataManager.getInstance().getPatientRepresentation("ROE-0002").getDecompositionRuntime().getDisplaySets()[0].getFrames()[2][0]
			.getRawDataContainer().getValues();
		// Pixels are stored row by row, so (x, y) sits at y * width + x; for example, i = 3 reads
		// CT index 128 * CT_SIZE + 6. The one bound MR_SIZE serves all three images, so it relies
		// on 2 * MR_SIZE fitting in CT_SIZE and MR_SIZE fitting in PT_SIZE.
		for (int i = 0; i < SampleArchive.MR_SIZE; i++) {
			// The arguments of the expected-value helpers are column, row and slice, matching the
			// indices read here (slice 10 for CT and PET, slice 2 for MR).
			assertEquals(SampleArchive.ctValue(2 * i, 128, 10), pixels[128 * SampleArchive.CT_SIZE + 2 * i]);
			assertEquals(SampleArchive.ptStoredValue(i, i, 10), pet[i * SampleArchive.PT_SIZE + i]);
			assertEquals(SampleArchive.mrValue(i, 60, 2), mr[60 * SampleArchive.MR_SIZE + i]);
		}
	}

	@Test
	void tokensShowTheWindowedPixels() throws Exception {
		IFrameObjectData ct = load().getPatientRepresentation("DOE-0001").getDecompositionRuntime().getDisplaySets()[0].getFrames()[10][0];
		CompletableFuture<Void> changed = new CompletableFuture<>();
		// The token is a quarter of the CT width on each side; the callback completes the future
		// when the token changes.
		DisplaySetToken token = new DisplaySetToken(ct, SampleArchive.CT_SIZE / 4, () -> changed.complete(null));
		changed.get(10, TimeUnit.SECONDS);
		// Once the callback has fired, the token must be the final one, not an intermediate one.
		assertTrue(token.isFinalToken());
		// window 40/400: air black, soft tissue (40 HU) mid grey, bone (700 HU) white
		assertEquals(0, token.getImage().getRGB(0, 0) & 0xff);
		// The image is grey, so the low byte of getRGB (blue) stands for the brightness; window
		// centre 40 maps to about half of 255, within 2.
		assertEquals(127, token.getImage().getRGB(32, 22) & 0xff, 2);
		assertEquals(255, token.getImage().getRGB(32, 45) & 0xff);
	}

	@Test
	void unreadablePixelsAreReported() throws Exception {
		// The first load writes the archive, so the following write replaces a real pixel file.
		load();
		// Three bytes are not a readable PNG; the second load keeps this file because the archive
		// folder already exists.
		Files.write(archive.resolve("ROE-0002/mr/1/0001.png"), new byte[] { 1, 2, 3 });
		IFrameObjectData frame = load().getPatientRepresentation("ROE-0002").getDecompositionRuntime().getDisplaySets()[0].getOneObject();
		CompletableFuture<IFrameObjectData> loaded = new CompletableFuture<>();
		frame.addListener(listener(loaded));
		// handle turns an exceptional completion into its exception; a non-null result means
		// notifyHasError was called.
		assertTrue(loaded.handle((f, e) -> e).get(10, TimeUnit.SECONDS) != null);
	}

	@Test
	void storedSeriesAreSeenByANewDataManager() throws Exception {
		IDisplaySet mr = load().getPatientRepresentation("ROE-0002").getDecompositionRuntime().getDisplaySets()[0];
		for (IFrameObjectData frame : mr.getObjects()) {
			Attributes attributes = frame.getDicomObject();
			// The changes are made on the in-memory attributes of each MR frame before export,
			// giving the series a new patient, study and per-frame SOP UIDs; instance 7, for
			// example, becomes 2.25.1.7.
			attributes.setString(Tag.PatientID, null, "ANON");
			attributes.setString(Tag.PatientName, null, "");
			attributes.setString(Tag.StudyInstanceUID, null, "2.25.1");
			attributes.setString(Tag.SOPInstanceUID, null, "2.25.1." + attributes.getString(Tag.InstanceNumber));
		}
		IPerform.IPerformResult result = DataManager.getInstance().getDataPerform(DataManager.EXPORT_SC_DIRECT)
			.perform(new IPerform.DefaultPerformContext(null, null), List.of(mr.getOneObject().getParent()));
		assertEquals(SampleArchive.MR_SLICES, result.getReturnCode());

		List<IPatientRepresentation> patients = load().getPatientRepresentations();
		// Patient keys are expected in string order, and uppercase A sorts before D and R, so the
		// new ANON patient comes first.
		assertArrayEquals(new Object[] { "ANON", "DOE-0001", "ROE-0002" }, patients.stream().map(IPatientRepresentation::getPatientKey).toArray());
		// The empty patient name is read back as null.
		assertNull(patients.get(0).getPatientName());
		IDisplaySet stored = patients.get(0).getDecompositionRuntime().getDisplaySets()[0];
		assertEquals(SampleArchive.MR_SLICES, stored.getTotalFrameCount());
		assertEquals(SampleArchive.mrValue(64, 64, 7), stored.getFrames()[7][0].getRawDataContainer().getValues()[64 * SampleArchive.MR_SIZE + 64]);
	}

	@Test
	void keyImageMarksAreModifiedUntilSavedAndReadBack() throws Exception {
		IStudyData ct = load().getPatientRepresentation("DOE-0001").getPatientData().getStudies().get(0);
		IFrameObjectData frame = ct.getSeries().get(1).getObjects().get(4).frames()[0];
		// Marking a frame records the change in its study's key image manager and flags
		// ForConference as modified.
		frame.getKeyImageInfo().setMarked(KeyImageType.ForConference, true);
		assertEquals(List.of(frame), ct.getKeyImageManager().getKeyImages());
		assertArrayEquals(new KeyImageType[] { KeyImageType.ForConference }, ct.getKeyImageManager().getModifiedTypes());
		// A successful save returns true and clears the modified types.
		assertTrue(new SaveKeyImagesItemFactory(ct).newSaveItem(null).save(false));
		assertEquals(0, ct.getKeyImageManager().getModifiedTypes().length);
		// The reread study comes from a second load on the same archive and must find the saved
		// mark by SOP instance UID without counting it as modified.
		IStudyData reread = load().getPatientRepresentation("DOE-0001").getPatientData().getStudies().get(0);
		assertEquals(List.of(frame.getDicomObject().getString(Tag.SOPInstanceUID)),
			reread.getKeyImageManager().getKeyImages(KeyImageType.ForConference).stream().map(f -> f.getDicomObject().getString(Tag.SOPInstanceUID)).toList());
		assertEquals(0, reread.getKeyImageManager().getModifiedTypes().length);

		frame.getKeyImageInfo().setMarked(KeyImageType.ForConference, false);
		assertTrue(new SaveKeyImagesItemFactory(ct).newSaveItem(null).save(false));
		assertEquals(0, ct.getKeyImageManager().getModifiedTypes().length, "an unmarked image is saved too");
	}

	/**
	 * Only the first outcome counts, because CompletableFuture ignores completion calls after the
	 * first. An error reason becomes an IllegalStateException that fails get(), and an available
	 * frame completes the future with that frame.
	 */
	private static IFrameListener listener(CompletableFuture<IFrameObjectData> result) {
		return new IFrameListener() {
			@Override
			public void notifyHasError(String reason) {
				result.completeExceptionally(new IllegalStateException(reason));
			}

			@Override
			public boolean frameAvailable(IFrameObjectData frame, String additionalInfo) {
				result.complete(frame);
				return false;
			}
		};
	}
}
