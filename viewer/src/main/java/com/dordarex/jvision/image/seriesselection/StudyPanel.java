/*
 * Builds one study's entry in the series selection. It has a clickable title that passes the
 * study's key to the parent panel's setCurrentStudy, and below the title a grid of display-set
 * tokens; releasing the left button on a token reports its display set to the listener. The
 * constructor measures both preferred sizes once, while the grid is still visible, so collapse and
 * expand only switch the grid's visibility and the title's arrow. expand also frames this study in
 * the monitor overview, but only after setMonitorOverviewPanel has supplied one.
 */
package com.dordarex.jvision.image.seriesselection;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils.DisplaySetIconFlag;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.listtext.swingx.controls.ArrowIcon;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DisplaySetLabelGroup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * One study of the series selection: a title (digest and description, in the study's colour when
 * it is a prior) whose click makes it the current study, and, while expanded, a grid of the token
 * icons of its display sets, a click on one of which selects it.
 */
class StudyPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Colour of the 2-pixel line border a token gets while the pointer is over it.
	 */
	private static final Color HOVER_COLOR = new Color(175, 201, 240);

	private final IStudyData study;
	private final JLabel title;
	private final JPanel displaySetsPanel;
	private final Icon expandedIcon;
	private final Icon collapsedIcon;
	private final Dimension preferredExpandedSize;
	private final Dimension preferredCollapsedSize;
	/**
	 * Stays null until setMonitorOverviewPanel is called, so expand has to check it before use.
	 */
	private MonitorOverviewPanel monitorOverviewPanel;

	/**
	 * @param columns the display sets in a row of the grid
	 * @param minRowWidth the least width of the panel
	 */
	StudyPanel(int columns, final IStudyData study, List<IDisplaySet> displaySets, int minRowWidth,
			final DisplaySetSelectionPanel.IDisplaySetSelectionListener listener, final DisplaySetSelectionPanel parent) {
		super(new BorderLayout());
		this.study = study;
		title = DisplaySetLabelGroup.createStudyTitle(study);
		title.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		title.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// Only the study's key goes to the parent, and the parent decides what
					// becoming current means for this panel.
					parent.setCurrentStudy(study.getKey());
				}
			}
		});
		// Both arrows take the title's foreground at this point, so they are drawn in the same
		// colour as the title text.
		expandedIcon = ArrowIcon.getDownArrowIcon(title.getForeground(), GUI.getScaledDiagnosticInt(10), GUI.getScaledDiagnosticInt(5));
		collapsedIcon = ArrowIcon.getRightArrowIcon(title.getForeground(), GUI.getScaledDiagnosticInt(6), GUI.getScaledDiagnosticInt(12));
		title.setIcon(expandedIcon);

		// With zero rows, GridLayout adds rows as needed: 7 tokens in 3 columns give 3 rows, and
		// the last row holds one token. A columns value of 0 would leave both counts zero, which
		// GridLayout rejects.
		JPanel grid = new JPanel(new GridLayout(0, columns, 2, 2));
		int tokenSize = GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.SEQPANEL.FastSelectionTokenSize.get());
		for (final IDisplaySet displaySet : displaySets) {
			final JComponent icon = DisplaySetLabelUtils.getIcon(displaySet, tokenSize, null, DisplaySetIconFlag.FRAME_COUNT_SHOWN);
			icon.setToolTipText(DisplaySetLabelUtils.getLabel(displaySet));
			// This empty 2-pixel border is the same width as the hover line border, so a token
			// keeps its size and the grid does not shift when the pointer enters or leaves.
			icon.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			icon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					icon.setBorder(BorderFactory.createLineBorder(HOVER_COLOR, 2));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					icon.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (SwingUtilities.isLeftMouseButton(e)) {
						// Only a left-button release selects; releases of other buttons are
						// ignored.
						listener.selectionChanged(displaySet);
					}
				}
			});
			grid.add(icon);
		}
		// The leading FlowLayout keeps the grid at its preferred size and at the left, instead of
		// letting the BorderLayout centre stretch it.
		displaySetsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		displaySetsPanel.add(grid);
		add(title, BorderLayout.NORTH);
		add(displaySetsPanel, BorderLayout.CENTER);

		// This is measured while the grid is visible, so it includes the grid. The width is then
		// raised to at least minRowWidth: a natural 180 with a minimum of 240 gives 240.
		preferredExpandedSize = getPreferredSize();
		preferredExpandedSize.width = Math.max(preferredExpandedSize.width, minRowWidth);
		// The collapsed size is the title alone, widened and heightened by the panel's own insets
		// so that a border is not cut off.
		preferredCollapsedSize = title.getPreferredSize();
		preferredCollapsedSize.width += getInsets().left + getInsets().right;
		preferredCollapsedSize.height += getInsets().top + getInsets().bottom;
	}

	IStudyData getStudy() {
		return study;
	}

	void setMonitorOverviewPanel(MonitorOverviewPanel monitorOverviewPanel) {
		this.monitorOverviewPanel = monitorOverviewPanel;
	}

	Dimension getPreferredExpandedSize() {
		return preferredExpandedSize;
	}

	Dimension getPreferredCollapsedSize() {
		return preferredCollapsedSize;
	}

	void collapse() {
		displaySetsPanel.setVisible(false);
		title.setIcon(collapsedIcon);
	}

	/**
	 * Shows the display sets and marks the study as the current one in the overview.
	 */
	void expand() {
		displaySetsPanel.setVisible(true);
		title.setIcon(expandedIcon);
		if (monitorOverviewPanel != null) {
			monitorOverviewPanel.setCurrentStudyPanel(this);
		}
	}
}
