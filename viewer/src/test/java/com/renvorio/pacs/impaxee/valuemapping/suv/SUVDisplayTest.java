package com.renvorio.pacs.impaxee.valuemapping.suv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.lang.reflect.Proxy;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the viewer on the sample archive with SUV applied automatically; the PET display is the
 * third, its slice 10 has a lesion at pixel (83, 77). The tests run in name order on the running
 * viewer.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SUVDisplayTest {

	/** The lesion's stored value: 40000 Bq/ml by rescale slope 1.5. */
	private static final int LESION = SampleArchive.ptStoredValue(83, 77, 10);

	/** 370 MBq injected at 08:30, half-life 6586.2 s, series at 09:30: the dose left at 09:30. */
	private static final double DOSE = 370e6 / Math.pow(2, 3600 / 6586.2);

	private static final DecimalFormat FORMAT = new DecimalFormat("0.###");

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

	/**
	 * Performs the data action of the ID on the display as the last modified one.
	 */
	private static void perform(VisDisplay2 display, String id) throws Exception {
		EventUtil.invokeSynchronous(() -> {
			display.getVisView(0).makeTheLastModified();
			PActionRegistry.getAction(id + "@CurrentDisplay").perform(null);
		});
	}

	@Test
	void autoApplyShowsSuvOnThePetDisplay() throws Exception {
		// 70 kg
		assertEquals(FORMAT.format(LESION * 1.5 * 70000 / DOSE) + " g/ml", valueAt(display(2), 10, 83, 77));
	}

	@Test
	void disableShowsTheStoredValuesAgain() throws Exception {
		perform(display(2), DisableValueMappingDataAction.ID);
		assertEquals(FORMAT.format(LESION * 1.5) + " BQML", valueAt(display(2), 10, 83, 77));
	}

	@Test
	void methodsPerformedByIdSwitchTheSuv() throws Exception {
		perform(display(2), "SUV_LeanBodyMass");
		// female, 70 kg, 1.68 m: James' lean body mass
		double leanBodyMass = (1.07 * 70 - 148 * Math.pow(70 / 168.0, 2)) * 1000;
		assertEquals(FORMAT.format(LESION * 1.5 * leanBodyMass / DOSE) + " g/ml", valueAt(display(2), 10, 83, 77));
		perform(display(2), "SUV_BodyWeight");
		assertEquals(FORMAT.format(LESION * 1.5 * 70000 / DOSE) + " g/ml", valueAt(display(2), 10, 83, 77));
	}

	@Test
	void suvOnTheCtDisplayIsWarnedOfAsUnsupported() throws Exception {
		List<Object> shown = new ArrayList<Object>();
		Message.pushMessageHandler((IMessageHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IMessageHandler.class },
			(proxy, method, arguments) -> {
				shown.add(arguments[1]);
				return null;
			}));
		perform(display(0), "SUV_BodyWeight");
		assertEquals(List.of("Images: SUV is not supported for these images; it needs PET images in Bq/ml (BQML), decay corrected, with dose, half-life, injection time and patient weight."), shown);
		assertNull(((ImageRenderer) display(0).getVisView(0).getView().getRenderer()).getCurrentValueMapping());
	}
}
