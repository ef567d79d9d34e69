package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.base.swing.util.GUI;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * The study list: per study its remove, open/close and expand/collapse icons before its text. A
 * click on an icon that can be used is handed to the controller.
 */
class StudyTable extends JTable {

	private static final long serialVersionUID = 1L;

	private static final int ICON_COLUMN_WIDTH = GUI.getScaledDiagnosticInt(StudyTableModel.UNSCALED_ICON_SIZE + 6);

	StudyTable(final StudyTableController controller) {
		super(controller.getModel());
		setTableHeader(null);
		setShowGrid(false);
		setOpaque(false);
		setRowHeight(ICON_COLUMN_WIDTH);
		for (int column = 0; column < 3; column++) {
			TableColumn tableColumn = getColumnModel().getColumn(column);
			tableColumn.setMinWidth(ICON_COLUMN_WIDTH);
			tableColumn.setMaxWidth(ICON_COLUMN_WIDTH);
		}
		getColumnModel().getColumn(3).setPreferredWidth(GUI.getScaledDiagnosticInt(220));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				if (SwingUtilities.isLeftMouseButton(e) && row >= 0 && column >= 0 && column < 3
						&& getModel().isCellEditable(row, column)) {
					controller.cellClicked(row, column);
				}
			}
		});
	}

	/**
	 * As large as its rows, so that the list takes no more room than its studies need.
	 */
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
}
