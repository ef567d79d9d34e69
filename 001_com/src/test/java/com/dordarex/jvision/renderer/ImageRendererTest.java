package com.dordarex.jvision.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.WindowValue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Draws a slice of the sample CT (stored value = Hounsfield unit + 1024, rescale intercept -1024)
 * at its own size.
 */
class ImageRendererTest {

	@TempDir
	Path archive;

	private static int grey(RGBBufferedImageHolder holder, int x, int y) {
		return holder.data[y * holder.width + x] & 0xFF;
	}

	@Test
	void storedValuesThroughRescaleAndWindowToGrey() throws Exception {
		SampleArchive.write(archive.toFile());
		DataManager.setArchiveFolder(archive.toFile());
		IDisplaySet softTissue = DataManager.getInstance().getPatientRepresentations().get(0).getDecompositionRuntime().getDisplaySets()[0];
		IFrameObjectData frame = softTissue.getObjects()[0];
		ImageRenderer renderer = new ImageRenderer(frame);
		renderer.setRawDataContainer(frame.getRawDataContainer());
		RGBBufferedImageHolder holder = new RGBBufferedImageHolder(SampleArchive.CT_SIZE, SampleArchive.CT_SIZE);

		// window 40/400 of the series: air -1000, soft tissue 40, spine 700
		renderer.paint(holder, holder.width, holder.height, 0, holder.width, false);
		assertEquals(0, grey(holder, 2, 2));
		assertEquals(128, grey(holder, 128, 128));
		assertEquals(255, grey(holder, 128, 179));
		assertEquals(0xFF808080, holder.data[128 * holder.width + 128]);

		// lung window -600/1500: lung -850
		renderer.getWindowHandler().setWindow(new WindowValue(-600, 1500));
		renderer.paint(holder, holder.width, holder.height, 0, holder.width, false);
		assertEquals(85, grey(holder, 79, 128));

		renderer.setInverted(true);
		renderer.paint(holder, holder.width, holder.height, 0, holder.width, false);
		assertEquals(255 - 85, grey(holder, 79, 128));
	}
}
