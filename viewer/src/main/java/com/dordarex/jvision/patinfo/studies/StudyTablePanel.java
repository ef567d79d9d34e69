/*
 * Builds the visible study list panel: a controller, the study table it drives, a borderless
 * transparent scroll pane around the table, and a hidden loading label. The controller is created
 * first with this panel, then the table with the controller, then the controller receives the
 * display set panel and the table. The label sits at the edge away from a south palette.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.patinfo.DisplaySetPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class StudyTablePanel extends JPanel {

	private DisplaySetPanel dispPanel;
	private StudyTable studyTable;
	private StudyTableController controller;
	private JScrollPane scrollPane;
	private JLabel loadingIndicator;

	public StudyTablePanel(DisplaySetPanel displaySetPanel) {

		this.dispPanel = displaySetPanel;

		controller = new StudyTableController(this);
		studyTable = new StudyTable(controller);
		scrollPane = new StudyScrollPane(studyTable);
		
		controller.setDisplaySetPanel(dispPanel);
		controller.setTable(studyTable);

		loadingIndicator = ComponentFactory.instance.createLabel(Messages.getString("PriorLoading"));
		loadingIndicator.setAlignmentX(Component.CENTER_ALIGNMENT);
		loadingIndicator.setVisible(false);

		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		// With the palette at the south the label goes on top, otherwise at the bottom.
		this.add(loadingIndicator, JVision2.getMainFrame().getPaletteOrientation() == Modes.PaletteOrientation.SOUTH ? BorderLayout.NORTH
				: BorderLayout.SOUTH);
	}

	public void setLoadingIndicator(boolean loadingInProgres) {
		loadingIndicator.setVisible(loadingInProgres);
	}

	public void scrollToTop() {
		// Moves the vertical scroll bar to its minimum, showing the first rows.
		scrollPane.getVerticalScrollBar().setValue(0);
	}

	public StudyTableController getController() {
		return controller;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Scrolls only vertically, with the viewport left transparent so the panel behind shows
	 * through.
	 */
	private static class StudyScrollPane extends JScrollPane {

		public StudyScrollPane(StudyTable table) {
			super(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			setBorder(null);
			setViewportBorder(null);
			setOpaque(false);
			getViewport().setOpaque(false);
		}

		/**
		 * The border setters are no-ops, so the null calls in the constructor and any later border
		 * changes have no effect, and the pane keeps no border.
		 */
		@Override
		public void setBorder(Border b) {
		}

		@Override
		public void setViewportBorder(Border b) {
		}
	}

}
