package com.renvorio.pacs.impaxee.valuemapping.suv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.vis.VisDisplay2;

import java.nio.file.Path;
import java.text.DecimalFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the viewer on the sample archive with SUV applied automatically; the PET display is the
 * third, its slice 10 has a lesion at pixel (83, 77).
 */
class SUVDisplayTest {

	@TempDir
	static Path archive;

	@BeforeAll
	static void start() throws Exception {
		SampleArchive.write(archive.toFile());
		Config.impaxee.jvision.ValueMapping.SUV.AutoApply.set(true);
		JVision2.main(new String[] { archive.toString() });
	}

	@AfterAll
	static void stop() {
		JVision2.getMainFrame().dispose();
	}

	private static VisDisplay2 display(int index) {
		return JVision2.getMainFrame().getScreens().get(0).getDisplays().get(index);
	}

	/**
	 * The value text at the pixel of the display's slice, once its pixels are loaded.
	 */
	private static String valueAt(VisDisplay2 display, int slice, int x, int y) throws Exception {
		String[] text = new String[1];
		EventUtil.invokeSynchronous(() -> {
			display.setNavigationPosition(slice);
			ImgView2 view = (ImgView2) display.getVisView(0).getView();
			view.getFrameData().getRawDataContainer();
			view.loadFinal();
			text[0] = ((ImageRenderer) view.getRenderer()).getValueText(x, y);
		});
		return text[0];
	}

	@Test
	void petDisplayShowsSuvWithAutoApply() throws Exception {
		int lesion = SampleArchive.ptStoredValue(83, 77, 10);
		// 370 MBq injected at 08:30, half-life 6586.2 s, series at 09:30, 70 kg, rescale slope 1.5
		double suv = lesion * 1.5 * 70000 * Math.pow(2, 3600 / 6586.2) / 370e6;
		assertEquals(new DecimalFormat("0.###").format(suv) + " g/ml", valueAt(display(2), 10, 83, 77));
	}
}
