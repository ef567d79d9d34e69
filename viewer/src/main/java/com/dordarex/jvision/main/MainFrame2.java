package com.dordarex.jvision.main;

import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.toolbox.PluginToolbox;
import com.dordarex.jvision.toptoolbar.TopToolBar;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

/**
 * The main window: its screen of displays in the centre, the top toolbar above; the actions'
 * shortcuts work anywhere in it.
 */
public class MainFrame2 extends JFrame {

	private static final long serialVersionUID = 1L;

	private final List<VisScreen2> screens = new ArrayList<VisScreen2>();

	private final PluginToolbox pluginToolbox;

	public MainFrame2(String title, VisScreen2 screen) {
		super(title);
		screens.add(screen);
		getContentPane().add(screen, BorderLayout.CENTER);
		getContentPane().add(new TopToolBar(), BorderLayout.NORTH);
		ActionUIUtilities.bindShortcuts(getRootPane());
		pluginToolbox = new PluginToolbox(this);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Lets the user save the unsaved data of the loaded patient (UnsavedDataManager); unless that
	 * aborts, tells the application that it shuts down (APP_PREPARE_SHUTDOWN), closes the window
	 * and ends the viewer.
	 */
	public void close() {
		IPatientRepresentation patient = DataSelectionManager.getInstance().getCurrentPatient();
		Set<IPatientRepresentation> patients = patient == null ? Collections.emptySet() : Collections.singleton(patient);
		if (!new UnsavedDataManager().manageSave(this, patients, null)) {
			return;
		}
		EventEngineFactory.getInstance().sendEvent(ApplicationManagement.APPLICATION, ApplicationManagement.APP_PREPARE_SHUTDOWN, null);
		dispose();
		System.exit(0);
	}

	public List<VisScreen2> getScreens() {
		return new ArrayList<VisScreen2>(screens);
	}

	/**
	 * The displays laid out on the screens, as a new list.
	 */
	public List<VisDisplay2> getDisplays() {
		List<VisDisplay2> displays = new ArrayList<VisDisplay2>();
		for (VisScreen2 screen : screens) {
			displays.addAll(screen.getDisplays());
		}
		return displays;
	}

	/**
	 * All displays of the screens, laid out or not, as a new list.
	 */
	public List<VisDisplay2> getAllDisplays() {
		return VisDisplayUtils.getVisDisplays(screens);
	}

	/**
	 * The images of the current stacks of the laid-out displays, as a new list.
	 */
	public List<VisData> getAllVisDatas() {
		List<VisData> visDatas = new ArrayList<VisData>();
		for (VisDisplay2 display : getDisplays()) {
			visDatas.addAll(display.getVis());
		}
		return visDatas;
	}

	/**
	 * The display of the last modified image, or null.
	 */
	public VisDisplay2 getLastModifiedDisplay() {
		VisData last = VisData.getLastModified();
		return last == null ? null : last.getParent().getVisDisplay();
	}

	public PluginToolbox getPluginToolbox() {
		return pluginToolbox;
	}

	/**
	 * The side where the patient-information palette is docked: the West.
	 */
	public Modes.PaletteOrientation getPaletteOrientation() {
		return Modes.PaletteOrientation.WEST;
	}
}
