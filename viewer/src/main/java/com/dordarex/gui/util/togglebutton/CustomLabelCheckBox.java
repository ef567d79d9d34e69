package com.dordarex.gui.util.togglebutton;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A check box whose label, with text and icon, is a component of its own beside the toggle
 * control; the toggle control can be hidden.
 */
@SuppressWarnings("serial")
public class CustomLabelCheckBox extends JPanel {

	private final JCheckBox toggleControl = new JCheckBox();

	private final JLabel label = new JLabel();

	public CustomLabelCheckBox(String text) {
		super(new BorderLayout());
		setOpaque(false);
		toggleControl.setOpaque(false);
		add(toggleControl, BorderLayout.WEST);
		add(label, BorderLayout.CENTER);
		setText(text);
	}

	/**
	 * The width of the toggle control at the left, 0 while it is hidden.
	 */
	public int getToggleControlWidth() {
		return toggleControl.isVisible() ? toggleControl.getPreferredSize().width : 0;
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setIcon(Icon icon) {
		label.setIcon(icon);
	}

	public void setToggleControlVisible(boolean visible) {
		toggleControl.setVisible(visible);
	}

	public void setSelected(boolean selected) {
		toggleControl.setSelected(selected);
	}
}
