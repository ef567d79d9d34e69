package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.jvision.patinfo.studies.StudyTablePanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

/**
 * The patient-information palette: the list of the shown patient's studies above the display sets
 * of its open studies.
 */
public class DisplaySetPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel groups = ComponentFactory.instance.createPanel(new RowLayout(GUI.getScaledDiagnosticInt(8)));

	public DisplaySetPanel() {
		super(new BorderLayout());
		StudyTablePanel studyTablePanel = new StudyTablePanel(this);
		add(studyTablePanel, BorderLayout.NORTH);
		groups.setBorder(ComponentFactory.instance.createEmptyBorder(4));
		add(ComponentFactory.instance.createScrollPane(groups, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, null, null), BorderLayout.CENTER);
		studyTablePanel.getController().setPatient(DataSelectionManager.getInstance().getCurrentPatient());
	}

	/**
	 * Shows the groups of display sets, in this order, in place of those shown before.
	 */
	public void showGroups(List<DisplaySetLabelGroup> displaySetGroups) {
		groups.removeAll();
		for (DisplaySetLabelGroup group : displaySetGroups) {
			groups.add(group);
		}
		groups.revalidate();
		groups.repaint();
	}
}
