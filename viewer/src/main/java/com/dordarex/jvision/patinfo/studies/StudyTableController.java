package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;
import com.dordarex.jvision.patinfo.DisplaySetPanel;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Fills the study list with the studies of the shown patient, newest first, and handles its
 * icons: remove unloads a study, open/close shows or hides its display sets in the palette,
 * expand/collapse shows all of them or only its key images.
 */
public class StudyTableController {

	private final StudyTablePanel studyTablePanel;
	private final StudyTableModel model = new StudyTableModel();
	private DisplaySetPanel displaySetPanel;
	private StudyTable table;

	public StudyTableController(StudyTablePanel studyTablePanel) {
		this.studyTablePanel = studyTablePanel;
	}

	StudyTableModel getModel() {
		return model;
	}

	public void setDisplaySetPanel(DisplaySetPanel displaySetPanel) {
		this.displaySetPanel = displaySetPanel;
	}

	public void setTable(StudyTable table) {
		this.table = table;
	}

	/**
	 * Lists the studies of the patient (none for null), all open, and shows their display sets.
	 */
	public void setPatient(IPatientRepresentation patient) {
		model.removeAllStudies();
		List<StudyTableData> studies = new ArrayList<StudyTableData>();
		if (patient != null) {
			for (IStudyData study : patient.getPatientData().getStudies()) {
				studies.add(new StudyTableData(study));
			}
		}
		model.addStudies(studies);
		studyTablePanel.scrollToTop();
		updateDisplaySetPanel();
	}

	/**
	 * Handles a click on an icon of the study list: column 0 remove, 1 open/close, 2
	 * expand/collapse.
	 */
	void cellClicked(int row, int column) {
		StudyTableData study = model.getStudyAt(row);
		if (column == 0) {
			removeStudy(study);
		} else if (column == 1) {
			model.setStudyOpen(study, !study.isOpen());
		} else {
			study.setCollapsed(!study.isCollapsed());
			model.fireTableCellUpdated(row, 2);
		}
		table.repaint();
		updateDisplaySetPanel();
	}

	/**
	 * Unloads the studies of the row, once they may be: the displays showing them are emptied, and
	 * the patient no longer holds them.
	 */
	private void removeStudy(StudyTableData study) {
		List<IStudyData> studies = study.getStudy().getStudies();
		if (!mayUnload(studies)) {
			return;
		}
		for (VisDisplay2 display : JVision2.getMainFrame().getAllDisplays()) {
			if (display.getData().getDisplaySet() != null && studies.contains(display.getData().getDisplaySet().getStudy())) {
				if (display.hasLastModified()) {
					VisData.resetLastModified();
				}
				display.getData().clear(false);
				display.updateData(false);
				display.updateScrollBar();
				display.updateActionStates();
			}
		}
		for (IStudyData data : studies) {
			DataManager.getInstance().unloadStudy(data);
		}
		model.removeStudy(study);
	}

	/**
	 * Whether the studies may be unloaded: the user is asked about their unsaved data
	 * (UnsavedDataManager) and did not abort.
	 */
	private boolean mayUnload(List<IStudyData> studies) {
		Set<IPatientRepresentation> patients = new LinkedHashSet<IPatientRepresentation>();
		for (IStudyData data : studies) {
			patients.add(DataManager.getInstance().getPatientRepresentation(data.getParent().getKey()));
		}
		return new UnsavedDataManager().manageSave(JVision2.getMainFrame(), patients, studies);
	}

	/**
	 * Shows in the palette the display sets of the open studies (only the key images of the
	 * collapsed ones), in the order of the list.
	 */
	private void updateDisplaySetPanel() {
		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		List<DisplaySetLabelGroup> groups = new ArrayList<DisplaySetLabelGroup>();
		for (StudyTableData study : model.getStudies()) {
			for (IStudyData data : study.isOpen() ? study.getStudy().getStudies() : new ArrayList<IStudyData>()) {
				List<IDisplaySet> displaySets = new ArrayList<IDisplaySet>();
				for (IDisplaySet displaySet : hanging.getSplitAndSortRuntime().getDisplaySets()) {
					if (displaySet.getStudy() == data) {
						displaySets.add(displaySet);
					}
				}
				groups.add(new DisplaySetLabelGroup(data, displaySets, study.isCollapsed()));
			}
		}
		displaySetPanel.showGroups(groups);
	}
}
