/*
 * Starts the viewer once with the autotests property set, then drives it through registered
 * PActions by id, toolbar buttons found by component name, a key binding and synthetic or robot
 * mouse input. Each test checks what that changed in the configuration, the displays, the plugins
 * or the renderer. Swing work goes through run, which blocks until the event thread has done it,
 * so the assertions that follow see its effects. All tests share the frame and its three displays;
 * where a test changes the layout, a scroll bar or a toggle, it sets it back in a finally block or
 * a closing step.
 */
package com.renvorio.pacs.impaxee.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.archive.SampleArchive;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.navigation.ScrollbarScrollNextAction;
import com.renvorio.pacs.impaxee.navigation.ScrollbarScrollPreviousAction;
import com.renvorio.pacs.impaxee.plugin.AbstractPlugin;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.IPluginDataIncompatibility;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.renvorio.pacs.impaxee.plugin.ManualPluginStarter;
import com.renvorio.pacs.impaxee.plugin.PluginStarter;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;
import com.dordarex.base.data.IImageInformation.ImageClass;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.gui.dialog.StandardDialogButtonGroupAction;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.plugin.DefaultDisplayPlugin;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.HotRegionPaintedAction;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisHRTags;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the actions' jobs in the viewer started on the sample archive (CT soft tissue, CT lung, PET),
 * with the actions for test automation.
 */
class PActionRegistryTest {

	@TempDir
	static Path archive;

	private static MainFrame2 frame;

	@BeforeAll
	static void start() throws Exception {
		// Set before main so the start includes the test-automation actions, such as the scroll
		// and dialog-button actions performed below; cleared again when the frame is disposed.
		System.setProperty("autotests", "true");
		SampleArchive.write(archive.toFile());
		JVision2.main(new String[] { archive.toString() });
		frame = JVision2.getMainFrame();
	}

	@AfterAll
	static void stop() {
		System.clearProperty("autotests");
		frame.dispose();
	}

	private static VisDisplay2 display(int index) {
		return frame.getScreens().get(0).getDisplays().get(index);
	}

	/**
	 * The component whose name equals the action id; the cast fails if it is not a button, and a
	 * missing name gives null.
	 */
	private static AbstractButton button(String id) {
		return (AbstractButton) find(frame.getContentPane(), id);
	}

	/**
	 * Depth-first search by component name that checks the parent itself first; non-containers
	 * have no children to search, and null means no match.
	 */
	private static Component find(Component parent, String name) {
		if (name.equals(parent.getName())) {
			return parent;
		}
		for (Component child : parent instanceof Container ? ((Container) parent).getComponents() : new Component[0]) {
			Component found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void run(Runnable work) {
		EventUtil.invokeSynchronous(work);
	}

	/** Shows the frame at the position in the display and makes it the last modified image. */
	private static void current(VisDisplay2 display, int position) {
		run(() -> {
			display.setNavigationPosition(position);
			display.getVisView(0).makeTheLastModified();
		});
	}

	/**
	 * Performs with no UI component on the event thread; the one-element array carries the result
	 * out of the lambda, which cannot assign a local variable.
	 */
	private static boolean perform(String id) {
		boolean[] done = new boolean[1];
		run(() -> done[0] = PActionRegistry.getAction(id).perform(null));
		return done[0];
	}

	/** A plugin that shows the images as the default one does, or refuses them. */
	private static class TestPlugin extends AbstractPlugin {

		/**
		 * Null lets the plugin accept every display set; any other value is the reason it refuses
		 * one.
		 */
		private final IPluginDataIncompatibility refusal;

		TestPlugin(IPluginDataIncompatibility refusal) {
			this.refusal = refusal;
		}

		/**
		 * A name other than the default plugin's, so a test can see that this plugin is active.
		 */
		public PluginName getPluginName() {
			return PluginName.EMPR;
		}

		public IconDefinition getIconDefinition() {
			return null;
		}

		public IDisplayPlugin createDisplayPlugin(VisDisplayData data) {
			return new DefaultDisplayPlugin(data, this);
		}

		public String getLicensingPluginID() {
			return null;
		}

		protected Set<ImageClass> getSupportedImageClasses() {
			return ALL_IMAGE_CLASSES;
		}

		/**
		 * Returning the refusal makes a start on any display set fail with its message.
		 */
		protected IPluginDataIncompatibility checkAdditionalDataCompatibility(IDisplaySet displaySet) {
			return refusal;
		}
	}

	@Test
	void loop4DToggleFlipsTheUserSettingAndShowsIt() {
		// The toggle is clicked twice, so the user setting ends as it was.
		boolean before = Config.impaxee.jvision.NAVIGATION.Loop4DNextModus.get();
		AbstractButton toggle = button("Loop4DNext");
		run(toggle::doClick);
		assertEquals(!before, Config.impaxee.jvision.NAVIGATION.Loop4DNextModus.get());
		assertEquals(!before, toggle.isSelected());
		run(toggle::doClick);
		assertEquals(before, Config.impaxee.jvision.NAVIGATION.Loop4DNextModus.get());
	}

	@Test
	void altLMovesTheOtherCtDisplayToTheSliceUnderTheMouse() throws Exception {
		// Display 0 at slice 12 becomes the last modified image, and the other two displays are
		// moved elsewhere so a change can be seen.
		current(display(0), 12);
		run(() -> display(1).setNavigationPosition(3));
		run(() -> display(2).setNavigationPosition(0));
		Vis2 cell = display(0).getVisView(0);
		Point corner = cell.getLocationOnScreen();
		Robot robot = new Robot();
		// A real pointer over the middle of display 0's cell, since the action works on the slice
		// under the mouse; this needs a screen.
		robot.mouseMove(corner.x + cell.getWidth() / 2, corner.y + cell.getHeight() / 2);
		robot.waitForIdle();
		JRootPane root = frame.getRootPane();
		// The Alt+L binding is looked up in the root pane's focused-window input map and its
		// action run directly, with no real key press.
		Object key = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK));
		run(() -> root.getActionMap().get(key).actionPerformed(new ActionEvent(root, 0, "L")));
		// The other CT display follows to slice 12, while the PET display stays at 0.
		assertEquals(12, display(1).getNavigPos());
		assertEquals(0, display(2).getNavigPos(), "the PET has another frame of reference");
	}

	@Test
	void cloneViewIsRefusedItsLicenceAndTheMovementToggleStaysOff() {
		PAction cloneView = PActionRegistry.getAction("SCREEN_CAST");
		PAction movement = PActionRegistry.getAction("SCREEN_MOVEMENT");
		// The action counts as available, yet performing it and clicking its button both leave it
		// unselected, and the movement toggle stays disabled and off.
		assertTrue(cloneView.isAvailable(), "monitor 1 is configured for clone view");
		assertFalse(perform("SCREEN_CAST"));
		run(button("SCREEN_CAST")::doClick);
		assertFalse(cloneView.isSelected());
		assertFalse(button("SCREEN_CAST").isSelected());
		assertFalse(movement.isEnabled(null));
		assertFalse(movement.isSelected());
		assertFalse(button("SCREEN_MOVEMENT").isEnabled());
	}

	@Test
	void autoTestActionsScrollTheCurrentDisplayAndClickTheButtonsOfTheActiveDialog() throws Exception {
		current(display(1), 5);
		// From position 5 the next and previous steps give 6 and then 5 again.
		assertTrue(perform(ScrollbarScrollNextAction.ID));
		assertEquals(6, display(1).getNavigPos());
		assertTrue(perform(ScrollbarScrollPreviousAction.ID));
		assertEquals(5, display(1).getNavigPos());

		List<String> clicked = new ArrayList<String>();
		// A dialog with OK and Cancel buttons whose actions record their names; only Cancel hides
		// it.
		StandardDialog dialog = new StandardDialog(frame, "Test") {
			private static final long serialVersionUID = 1L;
			{
				addOKButton(new AbstractAction("OK") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						clicked.add("OK");
					}
				});
				addCancelButton(new AbstractAction("Cancel") {
					private static final long serialVersionUID = 1L;

					public void actionPerformed(ActionEvent e) {
						clicked.add("Cancel");
						setVisible(false);
					}
				});
			}
		};
		// Shown through invokeLater rather than run, so this thread does not wait for setVisible
		// to return.
		EventQueue.invokeLater(() -> {
			dialog.pack();
			dialog.setVisible(true);
		});
		// Waits at most 100 × 50 ms, 5 seconds, for the dialog to become the active window the
		// group action reads.
		for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != dialog; i++) {
			Thread.sleep(50);
		}
		// The group action makes one subaction per button of the active dialog, in button order,
		// captioned with the button texts.
		PAction[] buttons = ((AbstractDynamicGroupPAction) PActionRegistry.getAction(StandardDialogButtonGroupAction.ID)).createSubactions();
		assertEquals(List.of("OK", "Cancel"), Arrays.stream(buttons).map(PAction::getCaption).collect(Collectors.toList()));
		// Subaction 1 is Cancel: only its action runs, and the dialog is hidden.
		run(() -> buttons[1].perform(null));
		assertEquals(List.of("Cancel"), clicked);
		assertFalse(dialog.isVisible());
		dialog.dispose();
	}

	@Test
	void scrollStepStaysAtTheEndsAndAtTheEndOnOverflow() {
		// Position 19 is the last frame, so the next step stays there; at 0 the previous step
		// stays at 0.
		current(display(1), 19);
		perform(ScrollbarScrollNextAction.ID);
		assertEquals(19, display(1).getNavigPos());
		current(display(1), 0);
		perform(ScrollbarScrollPreviousAction.ID);
		assertEquals(0, display(1).getNavigPos());

		JScrollBar bar = display(1).getScrollBar();
		run(() -> {
			// Value MAX_VALUE - 3 plus an increment of 5 would pass Integer.MAX_VALUE; the step
			// still lands on the display's last frame, 19.
			bar.setValues(Integer.MAX_VALUE - 3, 1, 0, Integer.MAX_VALUE);
			bar.setUnitIncrement(5);
		});
		perform(ScrollbarScrollNextAction.ID);
		assertEquals(19, display(1).getNavigPos());
		run(() -> {
			// Puts the increment back to 1 and lets the display set the scroll bar from its own
			// frames again.
			bar.setUnitIncrement(1);
			display(1).updateScrollBar();
		});
	}

	@Test
	void pluginOffFromTheToolbarReturnsTheDisplayToTheDefaultPluginWithItsImages() {
		VisDisplay2 display = display(0);
		current(display, 0);
		// With no refusal the manual start succeeds and the display runs the test plugin.
		run(() -> assertTrue(new ManualPluginStarter(new TestPlugin(null), display).start()));
		assertEquals(PluginName.EMPR, display.getData().getPlugin().getPluginName());
		AbstractButton pluginOff = button(PluginActions.PLUGIN_OFF);
		assertFalse(pluginOff.isSelected());

		// Plugin off returns the display to the default plugin, selects the button and rebuilds
		// all 20 images with their views.
		run(pluginOff::doClick);
		assertTrue(display.getData().isDefaultPluginActive());
		assertTrue(pluginOff.isSelected());
		assertEquals(20, display.getData().getVisCount());
		assertNotNull(display.getVisView(0).getView());
	}

	@Test
	void aPluginThatRefusesTheDisplaySetIsReportedAndThePreviousPluginStays() {
		List<Object> infos = new ArrayList<Object>();
		// A proxy handler that keeps the second argument of each info call and answers every call
		// with null.
		Message.pushMessageHandler((IMessageHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IMessageHandler.class },
			(proxy, method, args) -> {
				if (method.getName().equals("info")) {
					infos.add(args[1]);
				}
				return null;
			}));
		VisDisplay2 display = display(2);
		current(display, 0);
		IPlugin before = display.getData().getPlugin();
		IPluginDataIncompatibility refusal = new IPluginDataIncompatibility() {
			public String getMessage() {
				return "refused";
			}

			public String getLocalizedMessage() {
				return "Refused by the test.";
			}
		};
		// The refused start returns false, keeps the display's earlier plugin and reports exactly
		// one info message holding the localized text.
		run(() -> assertFalse(new ManualPluginStarter(new TestPlugin(refusal), display).start()));
		assertSame(before, display.getData().getPlugin());
		assertEquals(1, infos.size());
		assertTrue(infos.get(0).toString().contains("Refused by the test."));
	}

	@Test
	void dataScopesResolveToTheirDisplaysAndImagesAndAnEmptyDisplayMayBeClearedOrStartAPlugin() {
		current(display(1), 4);
		VisData image = VisData.getLastModified();
		assertEquals(List.of(image), AbstractPDataAction.getVisDatas(PDataScope.CurrentImage));
		assertEquals(display(1).getVis(), AbstractPDataAction.getVisDatas(PDataScope.CurrentDisplay));
		assertEquals(List.of(display(1)), AbstractPDataAction.getVisDisplays(PDataScope.CurrentDisplay));
		assertEquals(frame.getDisplays(), AbstractPDataAction.getVisDisplays(PDataScope.AllDisplayed));
		// Displays 0 and 1 show the current CT study; their 2 × 20 images give 40.
		assertEquals(List.of(display(0), display(1)), AbstractPDataAction.getVisDisplays(PDataScope.CurrentStudy));
		assertEquals(40, AbstractPDataAction.getVisDatas(PDataScope.CurrentStudy).size());

		VisScreen2 screen = frame.getScreens().get(0);
		// A fourth, empty display is added; it does not count towards the current study, and no
		// key images give an empty list.
		run(() -> screen.setLytMode(MainLayoutType.variable, 4, 1, true));
		try {
			assertFalse(display(3).hasData());
			assertEquals(List.of(display(0), display(1)), AbstractPDataAction.getVisDisplays(PDataScope.CurrentStudy));
			assertEquals(List.of(), AbstractPDataAction.getVisDisplays(PDataScope.KeyImages));
			// An empty display can still be cleared and can start a plugin.
			run(() -> display(3).getData().clear(false));
			run(() -> assertTrue(new PluginStarter(new TestPlugin(null), display(3)).start()));
		} finally {
			// Removes the added display and returns to three columns, so the other tests keep
			// their layout.
			run(() -> {
				screen.removeDisplayAt(3);
				screen.setLytMode(MainLayoutType.variable, 3, 1, true);
			});
		}
	}

	@Test
	void hotRegionsReachTheRendererAndTheirPaintingIsAToggle() {
		Vis2 cell = display(0).getVisView(0);
		ImageRenderer renderer = (ImageRenderer) cell.getView().getRenderer();
		boolean flipped = renderer.isFlippedHorizontally();
		// The flip hot region is found by its tag name; its centre is converted to cell
		// coordinates because the press and release go to the cell, not the region.
		HotRegion flip = (HotRegion) find(cell, VisHRTags.FLIP_HOR);
		Point center = SwingUtilities.convertPoint(flip, flip.getWidth() / 2, flip.getHeight() / 2, cell);
		run(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				cell.dispatchEvent(new MouseEvent(cell, id, 0, InputEvent.BUTTON1_DOWN_MASK, center.x, center.y, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(!flipped, renderer.isFlippedHorizontally());

		PAction painted = PActionRegistry.getAction(HotRegionPaintedAction.ID);
		AbstractButton toggle = button(HotRegionPaintedAction.ID);
		// Hot-region painting starts on; each perform flips the action and its button, so two of
		// them restore it.
		assertTrue(toggle.isSelected());
		perform(HotRegionPaintedAction.ID);
		assertFalse(painted.isSelected());
		assertFalse(toggle.isSelected());
		perform(HotRegionPaintedAction.ID);
		assertTrue(toggle.isSelected());
	}

	@Test
	void viewMenuOffersTheScopedActionsOfTheDataActions() {
		List<VisDisplay2> performedOn = new ArrayList<VisDisplay2>();
		// A data action registered with two scopes gets one action per scope under the id "TEST@"
		// plus the scope name.
		PActionRegistry.register(new AbstractPDataAction() {
			@Override
			public String getID() {
				return "TEST";
			}

			@Override
			public PDataScope[] getAvailableScopes() {
				return new PDataScope[] { PDataScope.CurrentDisplay, PDataScope.AllDisplayed };
			}

			@Override
			protected PAction createDataAction(PDataScope scope, PDataProvider provider) {
				return new AbstractInnerPAction(scope, provider) {
					public String getGroupName() {
						return GENERAL_GROUP;
					}

					public String getCaption() {
						return getID();
					}

					public String getToolTipText() {
						return getID();
					}

					public boolean perform(Component uiComponent) {
						return performedOn.addAll(getVisDisplays(scope));
					}
				};
			}
		});
		assertNotNull(PActionRegistry.getAction("TEST@AllDisplayed"));
		current(display(1), 0);
		// The view popup menu offers the scoped item; clicking it acts only on display 1, the
		// current one.
		JMenuItem item = (JMenuItem) find(ActionUIUtilities.createViewPopupMenu(), "TEST@CurrentDisplay");
		run(item::doClick);
		assertEquals(List.of(display(1)), performedOn);
	}
}
