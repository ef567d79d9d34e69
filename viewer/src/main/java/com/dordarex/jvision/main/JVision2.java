/*
 * Starts the viewer. main installs a message handler and the extension registry, sets the archive
 * folder from the first argument or the configured one, and runs start through
 * EventUtil.invokeSynchronous. start takes the first patient and its first hanging, makes them
 * active, and places the hanging's display sets one per display on a near-square grid. It then
 * docks a display-set panel at the West, marks the first display's view as last modified, and
 * shows the window maximised. If the archive holds no patient, start reports an error and builds
 * no window, so getMainFrame keeps returning null.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.core.StandaloneExtensionRegistry;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.swingx.util.message.OptionPaneMessageHandler;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetPanel;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JFrame;

/**
 * Starts the viewer: it opens the image archive and shows the first patient, one display set per
 * display.
 */
public class JVision2 {

	/**
	 * Set only by start, and only after at least one patient has been found.
	 */
	private static MainFrame2 mainFrame;

	/**
	 * The main window, or null before the start.
	 */
	public static MainFrame2 getMainFrame() {
		return mainFrame;
	}

	/**
	 * @param args the archive folder; without it, the configured one
	 */
	public static void main(String[] args) {
		Message.pushMessageHandler(new OptionPaneMessageHandler());
		StandaloneExtensionRegistry.install();
		// Any argument after the first is ignored.
		File folder = new File(args.length > 0 ? args[0] : Config.impaxee.ARCHIVE.Folder.get());
		DataManager.setArchiveFolder(folder);
		EventUtil.invokeSynchronous(() -> start(folder));
	}

	private static void start(File folder) {
		List<IPatientRepresentation> patients = DataManager.getInstance().getPatientRepresentations();
		if (patients.isEmpty()) {
			Message.error(MessageFormat.format(Messages.getString("JVision2.NoPatient"), folder.getAbsolutePath()));
			return;
		}
		IPatientRepresentation patient = patients.get(0);
		IHanging hanging = patient.getHanging(0);
		DataSelectionManager.getInstance().setActiveHanging(patient, hanging);

		IDisplaySet[] displaySets = hanging.getSplitAndSortRuntime().getDisplaySets();
		// Rows are the square root of the count rounded down, and columns the count divided by
		// rows rounded up. For 7 sets that gives 2 rows and 4 columns (8 cells); for 10 sets, 3
		// and 4; for 0 sets both are raised to 1, giving one empty display.
		int rows = Math.max(1, (int) Math.sqrt(displaySets.length));
		int cols = Math.max(1, (displaySets.length + rows - 1) / rows);
		VisScreen2 screen = new VisScreen2(cols, rows);
		mainFrame = new MainFrame2(Product.getProductName() + " - " + patient, screen);
		for (int i = 0; i < displaySets.length; i++) {
			// Because rows times columns is at least the number of display sets, every set has a
			// cell; any extra cells stay uninitialised.
			screen.getDisplays().get(i).initVisDisplay(displaySets[i], null, false, ActivationMode.DEFAULT);
		}
		new FlexiblePanel(new DisplaySetPanel(), mainFrame.getContentPane(), BorderLayout.WEST, 1 | 2 | 8 | 16);
		// The guard is needed because with no display sets there is no first view to mark.
		if (displaySets.length > 0) {
			screen.getDisplays().get(0).getVisView(0).makeTheLastModified();
		}
		// setSize gives the window its size for when it leaves the maximised state.
		mainFrame.setSize(1280, 900);
		mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		mainFrame.setVisible(true);
	}
}
