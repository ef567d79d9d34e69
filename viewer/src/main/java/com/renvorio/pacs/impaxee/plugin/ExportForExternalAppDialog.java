/*
 * Shows a selection dialog over the main frame where the user picks studies or display sets to
 * hand to an external application, and reports the outcome to an ExternalAppWaitForImagesView as
 * property change events. The export mode picks one of two inner configurators, and each one turns
 * the confirmed selection into display sets and passes them to loadDisplaySets. That method first
 * scans the operating system's process list for the external process name. If a line matches, the
 * user is warned and nothing is sent; otherwise an EXPORT event carrying the display sets goes to
 * the listener. Closing the window instead sends a CANCELED event and disposes the dialog.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.selection.DisplaySetSelectionData;
import com.renvorio.pacs.impaxee.gui.selection.ISelectionDialogConfigurator;
import com.renvorio.pacs.impaxee.gui.selection.SelectionDialog;
import com.renvorio.pacs.impaxee.gui.selection.StudySelectionData;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.ExternalAppWaitForImagesView;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.util.message.Message;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog to select the data to be exported to an external application. The selection or the cancellation is
 * reported to the {@link ExternalAppWaitForImagesView}.
 */
public class ExportForExternalAppDialog implements WindowListener {

	private static final ALogger				log						= ALogger.getLogger(ExportForExternalAppDialog.class);


	ExternalAppWaitForImagesView				listener;

	/**
	 * Read by the log and warning texts during the process check.
	 */
	String										externalApplicationName;

	/**
	 * Substring looked for in each line of the process list.
	 */
	String										externalProcessName;


	/**
	 * Stays null only when the export mode matches neither case, and then no window listener is
	 * registered.
	 */
	private final SelectionDialog<?>	dialog;


	/**
	 * @param externalApplicationName
	 *            Replaces a placeholder in the dialog title
	 * @param externalProcessName
	 *            process name for the external application. used to check whether the external application is
	 *            running
	 * @param exportMode
	 *            whether the display sets of selected studies or selected display sets should be exported
	 */
	public ExportForExternalAppDialog(ExternalAppWaitForImagesView listener, String externalApplicationName, String externalProcessName, ExportForExternalAppMode exportMode) {
		super();
		this.listener = listener;
		this.externalApplicationName = externalApplicationName;
		this.externalProcessName = externalProcessName;

		StringBuilder title = new StringBuilder();
		title.append(Messages.getString("ExportForExternalAppDialog.Title1"));
		title.append(' ');
		title.append(externalApplicationName);
		title.append(' ');
		title.append(Messages.getString("ExportForExternalAppDialog.Title2"));

		// The currently displayed display set seeds the dialog's preselected data: its study in
		// study mode, or the set itself in display set mode.
		IDisplaySet loadedDisplaySet = listener.getDisplayData().getDisplaySet();
		switch (exportMode) {
			case EXPORT_DISPLAYSETS_OF_STUDIES:
				dialog = new SelectionDialog<IStudyData>(JVision2.getMainFrame(), title.toString(), new ExportStudiesAction(loadedDisplaySet.getStudy() ));
				break;
			case EXPORT_DISPLAYSETS:
				dialog = new SelectionDialog<IDisplaySet>(JVision2.getMainFrame(), title.toString(), new ExportDisplaySetsAction( loadedDisplaySet ));
				break;
			default:
				dialog = null;// should never happen
		}

		if (dialog != null) {
			// With closing disabled, a close request only reaches windowClosing, which notifies
			// the listener and then disposes the dialog.
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);// avoid closing before we call our listener
			dialog.addWindowListener(this);
		}
	}



	public Window getDialog() {
		return dialog;
	}


	private boolean checkIfExternalProcessIsRunning(String processName) {

		try {
			// Any failure, including all three process-list commands failing to start, is logged
			// and counted as not running, so the export goes ahead.
			return isProcessRunning(createTaskListProcess(), processName);

		}
		catch (Exception e1) {
			log.warn("Problem determining if " + externalApplicationName + " is already running", e1);
		}
		return false;
	}


	private static Process createTaskListProcess() throws IOException {
		Process p = null;
		try {
			// Each command is tried only if the previous one threw IOException when started; an
			// IOException from the last one, ps aux, propagates to the caller.
			p = Runtime.getRuntime().exec(new String[] { "tasklist.exe" });
		}
		catch (IOException e) {
			try {
				p = Runtime.getRuntime().exec(new String[] { "tlist.exe" });
			}
			catch (IOException e2) {
				p = Runtime.getRuntime().exec(new String[] { "ps", "aux" });
			}
		}
		return p;
	}


	private boolean isProcessRunning(Process taskListProcess, String processName) throws IOException {

		String line = null;
		try (BufferedReader input = new BufferedReader(new InputStreamReader(taskListProcess.getInputStream()))) {
			while ((line = input.readLine()) != null) {
				// A plain case-sensitive substring test, so a name like app also matches a line
				// listing myapp.exe. The first hit warns the user with the application and product
				// names and stops reading.
				if (StringUtils.isNotBlank(line) && line.contains(processName)) {
					Message.warning(MessageFormat.format(Messages.getString("ExportForExternalAppDialog.Title"), externalApplicationName), MessageFormat.format(Messages.getString("ExportForExternalAppDialog.Message"), externalApplicationName, Product.getProductName()));
					return true;
				}
			}
			return false;
		} finally {
			// Also when it returns at the first match: the process list ends and its streams close.
			taskListProcess.destroy();
		}
	}


	//
	// Inner Classes
	//


	private class ExportStudiesAction extends StudySelectionData implements ISelectionDialogConfigurator<IStudyData> {

		ExportStudiesAction(IStudyData loadedStudy) {
			super(loadedStudy);

		}


		@Override
		public String getLoadedDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadedStudy");
		}


		@Override
		public String getAdditionalDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadAdditional");
		}


		@Override
		public String getTitle() {
			return Messages.getString("ExportForExternalAppDialog.ExportStudiesAction.Title");
		}


		@Override
		public String getToolTip() {
			return Messages.getString("ExportForExternalAppDialog.ExportStudiesAction.ToolTip");
		}


		@Override
		public boolean confirmSelection(List<IStudyData> selectedData) {
			List<IDisplaySet> displaySetsToLoad = new ArrayList<>();

			// Collects each display set of the patient's split-and-sort runtime, found through the
			// loaded study's parent key, whose study is the very same object as a selected study.
			IPatientRepresentation patientRepresentation = DataManager.getInstance().getPatientRepresentation(getLoadedData().getParent().getKey());
			ISplitAndSortRuntime splitAndSortRuntime = patientRepresentation.getDecompositionRuntime();
			IDisplaySet[] displaySets = splitAndSortRuntime.getDisplaySets();

			for (IStudyData study : selectedData) {
				for (IDisplaySet displaySet : displaySets) {
					// The contains check keeps a display set from being added twice. The result
					// follows the order of the selected studies, and within each study the
					// runtime's display set order.
					if (displaySet.getStudy() == study && !displaySetsToLoad.contains(displaySet)) {
						displaySetsToLoad.add(displaySet);
					}
				}

			}
			return loadDisplaySets(displaySetsToLoad);
		}
	}


	private class ExportDisplaySetsAction extends DisplaySetSelectionData implements ISelectionDialogConfigurator<IDisplaySet> {

		ExportDisplaySetsAction(IDisplaySet loadedDisplaySet) {
			super(loadedDisplaySet);

		}


		@Override
		public String getLoadedDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadedSeries");
		}


		@Override
		public String getAdditionalDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadAdditional");
		}


		@Override
		public String getTitle() {
			return Messages.getString("ExportForExternalAppDialog.ExportDisplaySetsAction.Title");
		}


		@Override
		public String getToolTip() {
			return Messages.getString("ExportForExternalAppDialog.ExportDisplaySetsAction.ToolTip");
		}


		@Override
		public boolean confirmSelection(List<IDisplaySet> selectedData) {
			// The chosen display sets are passed on as they are, with no expansion by study.
			return loadDisplaySets(selectedData);
		}

	}


	boolean loadDisplaySets(Iterable<IDisplaySet> displaySetsToLoad) {

		// The process check runs on each confirmation, not when the dialog is built, and the
		// returned flag is false when the process was found.
		boolean isStartable = !checkIfExternalProcessIsRunning(externalProcessName);

		if (isStartable) {
			// The event's source is this object, its property name comes from the EXPORT state,
			// and its new value is the iterable of display sets itself.
			listener.propertyChange(new PropertyChangeEvent(this, ExportForExternalAppState.EXPORT.getMode(), null, displaySetsToLoad));
		}

		return isStartable;
	}


	//
	// WindowListener Methods
	//

	@Override
	public void windowClosed(WindowEvent arg0) {

	}


	@Override
	public void windowActivated(WindowEvent arg0) {

	}


	@Override
	public void windowClosing(WindowEvent arg0) {
		// The listener hears CANCELED, with null old and new values, before the dialog is
		// disposed.
		listener.propertyChange(new PropertyChangeEvent(this, ExportForExternalAppState.CANCELED.getMode(), null, null));
		dialog.dispose();

	}


	@Override
	public void windowDeactivated(WindowEvent arg0) {

	}


	@Override
	public void windowDeiconified(WindowEvent arg0) {

	}


	@Override
	public void windowIconified(WindowEvent arg0) {

	}


	@Override
	public void windowOpened(WindowEvent arg0) {

	}

}
