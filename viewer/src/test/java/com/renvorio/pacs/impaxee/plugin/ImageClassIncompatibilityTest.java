/*
 * Checks ImageClassIncompatibility.checkCompatibility on the display sets of the sample archive. A
 * PET set is accepted, and a CT set is refused with a message that names the supported modalities,
 * with PT and NM shown as the single entry PET.
 */
package com.renvorio.pacs.impaxee.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IImageInformation.ImageClass;

import java.nio.file.Path;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageClassIncompatibilityTest {

	@Test
	void namesTheSupportedModalitiesWithPetAsOneEntry(@TempDir Path archive) throws Exception {
		SampleArchive.write(archive.toFile());
		DataManager.setArchiveFolder(archive.toFile());
		IDisplaySet[] jane = DataManager.getInstance().getPatientRepresentation("DOE-0001").getDecompositionRuntime().getDisplaySets();

		// Null means the display set's image class is among the supported ones.
		assertNull(ImageClassIncompatibility.checkCompatibility(jane[2], EnumSet.of(ImageClass.PT, ImageClass.NM)));
		assertEquals("Only PET images are supported, not CT.",
			ImageClassIncompatibility.checkCompatibility(jane[0], EnumSet.of(ImageClass.PT, ImageClass.NM)).getLocalizedMessage());
		// UNKNOWN adds no name to the message, and the two remaining names are joined with and.
		assertEquals("Only MR and PET images are supported, not CT.",
			ImageClassIncompatibility.checkCompatibility(jane[0], EnumSet.of(ImageClass.MR, ImageClass.PT, ImageClass.NM, ImageClass.UNKNOWN))
				.getLocalizedMessage());
	}
}
