/*
 * Paints a solid triangle inside the width-by-height box at the given position. The constructor is
 * private, so only the two factory methods make one, and they fix the direction.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A filled triangle pointing down or right, e.g. the expanded or collapsed state of a group.
 */
public class ArrowIcon implements Icon {

	private final Color color;
	private final int width;
	private final int height;
	private final boolean down;

	private ArrowIcon(Color color, int width, int height, boolean down) {
		this.color = color;
		this.width = width;
		this.height = height;
		this.down = down;
	}

	public static Icon getDownArrowIcon(Color color, int width, int height) {
		return new ArrowIcon(color, width, height, true);
	}

	public static Icon getRightArrowIcon(Color color, int width, int height) {
		return new ArrowIcon(color, width, height, false);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Draws on a copy so that the antialiasing hint and colour do not stay on the caller's
		// graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A null colour takes the component's foreground at paint time.
		g2.setColor(color == null && c != null ? c.getForeground() : color);
		if (down) {
			// Down: the two top corners and the bottom middle; e.g. width 8, height 4 at (0,0)
			// gives (0,0), (8,0), (4,4).
			g2.fillPolygon(new int[] { x, x + width, x + width / 2 }, new int[] { y, y, y + height }, 3);
		} else {
			// Right: the two left corners and the middle of the right edge; height / 2 rounds down
			// for odd heights.
			g2.fillPolygon(new int[] { x, x + width, x }, new int[] { y, y + height / 2, y + height }, 3);
		}
		g2.dispose();
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
