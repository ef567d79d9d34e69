package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A display set in the patient-information palette: its token icon with the frame count beside
 * its label.
 */
public class DisplaySetLabel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The edge length of a display set's token icon, in pixels. */
	public static int tokenSize = GUI.getScaledDiagnosticInt(48);

	/** The colour that marks the last modified display set (as the cell of the last modified image). */
	private static final Color LAST_MODIFIED_COLOR = new Color(0xE0A000);

	public DisplaySetLabel(IDisplaySet displaySet) {
		super(new BorderLayout(GUI.getScaledDiagnosticInt(6), 0));
		setOpaque(false);
		add(DisplaySetLabelUtils.getIcon(displaySet, DisplaySetLabelUtils.DisplaySetIconFlag.FRAME_COUNT_SHOWN), BorderLayout.WEST);
		add(new JLabel(DisplaySetLabelUtils.getLabel(displaySet)), BorderLayout.CENTER);
	}

	/**
	 * Draws the last-modified border, two pixels wide, inside the bounds less the inset.
	 */
	public static void paintLastModBorder(Graphics2D g, Rectangle bounds, int inset) {
		Color color = g.getColor();
		Stroke stroke = g.getStroke();
		g.setColor(LAST_MODIFIED_COLOR);
		g.setStroke(new BasicStroke(2));
		g.drawRect(bounds.x + inset + 1, bounds.y + inset + 1, bounds.width - 2 * inset - 2, bounds.height - 2 * inset - 2);
		g.setStroke(stroke);
		g.setColor(color);
	}
}
