package com.renvorio.pacs.impaxee.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.GUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.border.Border;

/**
 * Creates the Swing components of the viewer, with sizes scaled by
 * {@link GUI#getScaleDiagnosticFactor()}.
 */
public class ComponentFactory implements IComponentFactory {

	public static final ComponentFactory instance = new ComponentFactory();

	protected ComponentFactory() {
	}

	public JPanel createPanel() {
		return new JPanel();
	}

	public JPanel createPanel(LayoutManager layout) {
		return new JPanel(layout);
	}

	public JLabel createLabel(String text) {
		return new JLabel(text);
	}

	public JLabel createLabel(Icon icon) {
		return new JLabel(icon);
	}

	public JLabel createLabel(String text, Icon icon) {
		return new JLabel(text, icon, JLabel.LEADING);
	}

	public JButton createButton(String text) {
		return new JButton(text);
	}

	@Override
	public JButton createButton(Action action) {
		return new JButton(action);
	}

	public JRadioButton createRadioButton(String text) {
		return new JRadioButton(text);
	}

	/**
	 * A text field of the given number of columns; null leaves the width to its text.
	 */
	public JTextField createTextField(Integer columns) {
		return columns == null ? new JTextField() : new JTextField(columns);
	}

	public JSpinner createSpinner(SpinnerModel model) {
		return new JSpinner(model);
	}

	public JTabbedPane createTabbedPane() {
		return new JTabbedPane();
	}

	/**
	 * A menu item for a popup menu; Swing places popups on the monitor of their invoker.
	 */
	public JMenuItem createMultiMonitorMenuItem(Action action) {
		return new JMenuItem(action);
	}

	public JScrollPane createScrollPane(Component view) {
		return new JScrollPane(view);
	}

	/**
	 * A scroll pane with the given scroll bar policies (null: as needed). Opaque and withBorder set
	 * whether the pane and its viewport are opaque and whether it has a border; null keeps the look
	 * and feel's choice.
	 */
	public JScrollPane createScrollPane(Component view, Integer verticalPolicy, Integer horizontalPolicy,
			Boolean opaque, Boolean withBorder) {
		JScrollPane pane = new JScrollPane(view,
				verticalPolicy == null ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : verticalPolicy,
				horizontalPolicy == null ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : horizontalPolicy);
		if (opaque != null) {
			pane.setOpaque(opaque);
			pane.getViewport().setOpaque(opaque);
		}
		if (withBorder != null && !withBorder) {
			pane.setBorder(BorderFactory.createEmptyBorder());
		}
		return pane;
	}

	public Border createEmptyBorder(int size) {
		int scaled = GUI.getScaledDiagnosticInt(size);
		return BorderFactory.createEmptyBorder(scaled, scaled, scaled, scaled);
	}

	public Border createTitledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	public Dimension scaleDimension(int width, int height) {
		return new Dimension(GUI.getScaledDiagnosticInt(width), GUI.getScaledDiagnosticInt(height));
	}
}
