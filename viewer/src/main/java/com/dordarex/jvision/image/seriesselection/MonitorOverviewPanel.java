package com.dordarex.jvision.image.seriesselection;

import com.renvorio.pacs.base.swing.util.GUI;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The overview above the studies of the series selection: one mark per study that may be shown on
 * the monitor (its digest, in its colour), the current study framed.
 */
class MonitorOverviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Map<StudyPanel, JLabel> marks = new LinkedHashMap<StudyPanel, JLabel>();

	MonitorOverviewPanel() {
		super(new FlowLayout(FlowLayout.LEADING, GUI.getScaledDiagnosticInt(4), GUI.getScaledDiagnosticInt(2)));
	}

	void addStudyPanel(StudyPanel studyPanel) {
		JLabel mark = new JLabel(DisplaySetLabelGroup.getStudyDigest(studyPanel.getStudy()));
		Color color = PriorStudyColoring.getColor(studyPanel.getStudy().getKey());
		if (color != null) {
			mark.setForeground(color);
		}
		mark.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		marks.put(studyPanel, mark);
		add(mark);
	}

	/**
	 * Frames the mark of the study panel, and no other.
	 */
	void setCurrentStudyPanel(StudyPanel current) {
		for (Map.Entry<StudyPanel, JLabel> mark : marks.entrySet()) {
			JLabel label = mark.getValue();
			label.setBorder(mark.getKey() == current ? BorderFactory.createLineBorder(label.getForeground())
					: BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}
		repaint();
	}
}
