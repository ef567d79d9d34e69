/*
 * Static helpers reach the active hanging's display sets and the first screen's displays of the
 * one running viewer, which every test reads or changes. Swing work goes through
 * EventUtil.invokeSynchronous, so each assertion after it sees the finished change. The autostart
 * rule is written to the shared configuration before main runs and both of its keys are nulled
 * after the frame's last test. The rule test rewrites the condition several times and ends by
 * putting back "Modality=PT", the value set at start.
 */
package com.dordarex.jvision.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.event.MouseWheelEvent;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the viewer on the sample archive, with an autostart rule that inverts PET displays. The
 * tests run in name order, the first ones on the displays as the start left them.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class JVision2Test {

	/**
	 * Key prefix of entry 0 of the autostart plugin list; appending "conditionText" or
	 * "pluginName" gives one setting of that rule, for example the list key followed by
	 * ".0.conditionText".
	 */
	private static final String RULE = Config.impaxee.jvision.PLUGINS.autoUsePlugin.getKey() + ".0.";

	@TempDir
	static Path archive;

	/**
	 * Rule settings written through this provider before the start are in place when main builds
	 * the displays.
	 */
	private static IConfigurationProvider config = ConfigurationProviderFactory.getConfig();

	@BeforeAll
	static void start() throws Exception {
		SampleArchive.write(archive.toFile());
		// Set before main so the rule exists when the displays are first filled; afterwards only
		// the PET display set matches it.
		config.setString(RULE + "conditionText", "Modality=PT");
		config.setString(RULE + "pluginName", "INVERT");
		JVision2.main(new String[] { archive.toString() });
	}

	@AfterAll
	static void stop() {
		// A null value clears each key, so the rule does not stay in the configuration after these
		// tests.
		config.setString(RULE + "conditionText", null);
		config.setString(RULE + "pluginName", null);
		JVision2.getMainFrame().dispose();
	}

	/**
	 * The display sets in hanging order; the tests below rely on index 0 being CT soft tissue, 1
	 * CT lung and 2 the PET.
	 */
	private static IDisplaySet[] displaySets() {
		return DataSelectionManager.getInstance().getActiveHanging().getSplitAndSortRuntime().getDisplaySets();
	}

	/**
	 * Displays of the first screen, in the same order as the display sets they show after the
	 * start.
	 */
	private static VisDisplay2 display(int index) {
		return JVision2.getMainFrame().getScreens().get(0).getDisplays().get(index);
	}

	private static ImageRenderer renderer(VisDisplay2 display) {
		return (ImageRenderer) display.getVisView(0).getView().getRenderer();
	}

	@Test
	void eachSeriesOfTheFirstPatientInADisplayAtItsFirstFrame() {
		IDisplaySet[] displaySets = displaySets();
		assertEquals("DOE-0001", DataSelectionManager.getInstance().getCurrentPatient().getPatientKey());
		assertEquals(3, displaySets.length);
		assertEquals(3, JVision2.getMainFrame().getDisplays().size());
		for (int i = 0; i < displaySets.length; i++) {
			Vis2 cell = display(i).getVisView(0);
			assertSame(displaySets[i].getObjects()[0], cell.getVisData().getFrameData());
			// The scroll bar's maximum is the display set's total frame count.
			assertEquals(displaySets[i].getTotalFrameCount(), display(i).getScrollBar().getMaximum());
		}
		// After the start the first cell of the first display is the last modified image.
		assertSame(display(0).getVisView(0).getVisData(), VisData.getLastModified());
		assertTrue(JVision2.getMainFrame().isShowing());
	}

	@Test
	void stepsThroughTheFramesByPositionAndWheel() throws Exception {
		VisDisplay2 display = display(1);
		IDisplaySet displaySet = display.getData().getDisplaySet();
		// Position 5 shows object 5 of the display set and moves the scroll bar to value 5.
		EventUtil.invokeSynchronous(() -> display.setNavigationPosition(5));
		assertSame(displaySet.getObjects()[5], display.getVisView(0).getVisData().getFrameData());
		assertEquals(5, display.getScrollBar().getValue());

		Vis2 cell = display.getVisView(0);
		// A unit-scroll wheel event with scroll amount 1 and rotation 2 advances two frames: from
		// position 5 the cell shows object 7, and the scrolled cell becomes the last modified
		// image.
		EventUtil.invokeSynchronous(() -> cell.dispatchEvent(new MouseWheelEvent(cell, MouseWheelEvent.MOUSE_WHEEL,
			System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2)));
		assertSame(displaySet.getObjects()[7], cell.getVisData().getFrameData());
		assertSame(cell.getVisData(), VisData.getLastModified());

		// A position past the end clamps to the last frame, here 100 to the frame count minus one.
		EventUtil.invokeSynchronous(() -> display.setNavigationPosition(100));
		assertSame(displaySet.getObjects()[displaySet.getTotalFrameCount() - 1], cell.getVisData().getFrameData());
	}

	@Test
	void autostartRuleInvertsThePetDisplayOnly() {
		// Only the PET display is inverted by the rule; the CT soft-tissue display stays as drawn.
		IDisplaySet[] displaySets = displaySets();
		assertEquals("PT", displaySets[2].getOneObject().getImageInformation().getModality());
		assertTrue(renderer(display(2)).isInverted());
		assertFalse(renderer(display(0)).isInverted());

		List<IConfigurationProvider> rules = config.getList(Config.impaxee.jvision.PLUGINS.autoUsePlugin.getKey());
		DisplaySetEvaluable lung = new DisplaySetEvaluable(displaySets[1]);
		// The lung display set is CT series 3, so this condition makes rule 0 the first match.
		config.setString(RULE + "conditionText", "Modality=CT && SeriesNumber=3");
		assertSame(rules.get(0), ConfigUtils.getFirstMatchOfList(lung, rules, null, "conditionText"));
		config.setString(RULE + "conditionText", "Modality=CT && SeriesNumber=2");
		assertNull(ConfigUtils.getFirstMatchOfList(lung, rules, null, "conditionText"));
		// A condition naming a key without a value matches nothing, while the blank condition
		// below matches the lung display set.
		config.setString(RULE + "conditionText", "Modality");
		assertNull(ConfigUtils.getFirstMatchOfList(lung, rules, null, "conditionText"));
		config.setString(RULE + "conditionText", " ");
		assertSame(rules.get(0), ConfigUtils.getFirstMatchOfList(lung, rules, null, "conditionText"));
		// Restores the start's condition so the rule is left as the viewer applied it.
		config.setString(RULE + "conditionText", "Modality=PT");
	}
}
