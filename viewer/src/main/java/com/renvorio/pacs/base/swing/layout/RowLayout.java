package com.renvorio.pacs.base.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible children of a container one below the other, each in a row of its own as
 * wide as the container and as high as the child's preferred height, with a gap between the rows.
 */
public class RowLayout implements LayoutManager {

	private final int gap;

	public RowLayout() {
		this(0);
	}

	/**
	 * @param gap the vertical gap between two rows, in pixels
	 */
	public RowLayout(int gap) {
		this.gap = gap;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		int width = 0;
		int height = 0;
		int rows = 0;
		for (Component child : parent.getComponents()) {
			if (child.isVisible()) {
				Dimension size = preferred ? child.getPreferredSize() : child.getMinimumSize();
				width = Math.max(width, size.width);
				height += size.height;
				rows++;
			}
		}
		Insets insets = parent.getInsets();
		return new Dimension(width + insets.left + insets.right,
				height + Math.max(0, rows - 1) * gap + insets.top + insets.bottom);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (Component child : parent.getComponents()) {
			if (child.isVisible()) {
				int height = child.getPreferredSize().height;
				child.setBounds(insets.left, y, width, height);
				y += height + gap;
			}
		}
	}
}
