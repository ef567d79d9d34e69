package com.dordarex.gui.util.panel.flexible.behaviourcontrol;

import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Shows the buttons panel of a behaviour control over the top right corner of its flexible panel,
 * in the layered pane of the panel's window, while the mouse is over the panel or the buttons, and
 * hides it when the mouse leaves both. Install it on the flexible panel and on the buttons panel.
 */
public class MouseOverVisibilityTrigger extends RecursivelyInstallableMouseListenerMixin {

	private final FlexiblePanel flexiblePanel;
	private final JPanel buttonsPanel;

	public MouseOverVisibilityTrigger(FlexiblePanel flexiblePanel, JPanel buttonsPanel) {
		this.flexiblePanel = flexiblePanel;
		this.buttonsPanel = buttonsPanel;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		JRootPane rootPane = SwingUtilities.getRootPane(flexiblePanel);
		// A panel without buttons is never shown: it offers nothing, and showing it focuses its first
		// button.
		if (rootPane == null || buttonsPanel.getComponentCount() == 0 || buttonsPanel.isShowing()) {
			return;
		}
		JLayeredPane layeredPane = rootPane.getLayeredPane();
		Dimension size = buttonsPanel.getPreferredSize();
		Point corner = SwingUtilities.convertPoint(flexiblePanel, flexiblePanel.getWidth(), 0, layeredPane);
		// Adding it again to the same layered pane would put it below the content.
		if (buttonsPanel.getParent() != layeredPane) {
			layeredPane.add(buttonsPanel, JLayeredPane.PALETTE_LAYER);
		}
		// Right-aligned at the corner, but never left of the window, e.g. over a narrow panel.
		buttonsPanel.setBounds(Math.max(0, corner.x - size.width), corner.y, size.width, size.height);
		buttonsPanel.setVisible(true);
		buttonsPanel.validate();
		buttonsPanel.repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Moving between the panel, its children and the buttons leaves one of them too.
		Point point = e.getLocationOnScreen();
		if (!isOver(flexiblePanel, point) && !isOver(buttonsPanel, point)) {
			buttonsPanel.setVisible(false);
		}
	}

	private static boolean isOver(Component component, Point screenPoint) {
		if (!component.isShowing()) {
			return false;
		}
		Point point = new Point(screenPoint);
		SwingUtilities.convertPointFromScreen(point, component);
		return component.contains(point);
	}
}
