package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.jvision.vis.layout.IStateLytScreen;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A screen of the main window: its displays in a grid, each with its toolbar above and its scroll
 * bar to the right. The grid shows the first cols x rows of all displays; the others keep their
 * data until the grid grows again.
 */
public class VisScreen2 extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final int GAP = 2;

	private final List<VisDisplay2> displays = new ArrayList<VisDisplay2>();

	private final List<VisDisplay2> allDisplays = new ArrayList<VisDisplay2>();

	private LytDisplay lyt = MainLayoutType.variable.getNewLytDisplay();

	public VisScreen2(int cols, int rows) {
		setBackground(Color.DARK_GRAY);
		setOpaque(true);
		setLayout(new ScreenLayout());
		setLytMode(MainLayoutType.variable, cols, rows, false);
	}

	/**
	 * The displays in the grid, in grid order; changes write through.
	 */
	public List<VisDisplay2> getDisplays() {
		return displays;
	}

	/**
	 * All displays of the screen, those in the grid first; changes write through.
	 */
	public List<VisDisplay2> getAllDisplays() {
		return allDisplays;
	}

	public MainLayoutType getLytMode() {
		return lyt.getMainLayoutType();
	}

	public LytDisplay getLyt() {
		return lyt;
	}

	public void setLytMode(MainLayoutType type, IStateLytScreen state, boolean repaint) {
		setLytMode(type, state.getCols(), state.getRows(), repaint);
	}

	/**
	 * Lays out the first cols x rows displays, adding empty ones when there are too few.
	 */
	public void setLytMode(MainLayoutType type, int cols, int rows, boolean repaint) {
		lyt = type.getNewLytDisplay();
		lyt.setDimension(cols, rows);
		while (allDisplays.size() < cols * rows) {
			allDisplays.add(new VisDisplay2(this));
		}
		displays.clear();
		displays.addAll(allDisplays.subList(0, cols * rows));
		removeAll();
		for (VisDisplay2 display : displays) {
			add(display.getToolBar());
			add(display.getScrollBar());
			add(display);
		}
		revalidate();
		if (repaint) {
			repaint();
		}
	}

	/**
	 * Takes the display at the index of the grid out of the screen.
	 */
	public void removeDisplayAt(int index) {
		allDisplays.remove(displays.remove(index));
	}

	/**
	 * Puts the display at the index of the grid and at indexInAll of all displays.
	 */
	public void insertDisplayAt(VisDisplay2 display, int index, int indexInAll) {
		displays.add(index, display);
		allDisplays.add(indexInAll, display);
	}

	/**
	 * Gives each display of the grid its cell: scroll bar on the right when visible, the display in
	 * the rest (its toolbar holds no buttons and keeps no room).
	 */
	private class ScreenLayout implements LayoutManager {

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = getInsets();
			int cols = lyt.getCols();
			int rows = lyt.getRows();
			int cellWidth = (getWidth() - insets.left - insets.right - GAP * (cols - 1)) / cols;
			int cellHeight = (getHeight() - insets.top - insets.bottom - GAP * (rows - 1)) / rows;
			for (int i = 0; i < displays.size(); i++) {
				VisDisplay2 display = displays.get(i);
				int x = insets.left + (i % cols) * (cellWidth + GAP);
				int y = insets.top + (i / cols) * (cellHeight + GAP);
				int w = cellWidth;
				int h = cellHeight;
				Component scrollBar = display.getScrollBar();
				if (scrollBar.isVisible()) {
					int scrollBarWidth = scrollBar.getPreferredSize().width;
					w -= scrollBarWidth;
					scrollBar.setBounds(x + w, y, scrollBarWidth, h);
				}
				display.setBounds(x, y, w, h);
			}
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(lyt.getCols() * 400, lyt.getRows() * 400);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(lyt.getCols() * 50, lyt.getRows() * 50);
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
