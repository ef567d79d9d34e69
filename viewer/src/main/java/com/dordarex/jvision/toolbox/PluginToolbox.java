package com.dordarex.jvision.toolbox;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The small window beside a display that holds the panels of its plugin.
 */
public class PluginToolbox {

	private final JDialog dialog;

	private final JPanel container = new JPanel(new BorderLayout());

	private boolean visibleBeforeSave;

	public PluginToolbox(Frame owner) {
		dialog = new JDialog(owner, Messages.getString("PluginToolbox.Title"));
		dialog.setContentPane(container);
		setDialogHideable(true);
	}

	/**
	 * The container the plugin panels go into.
	 */
	public Container getPluginContainer() {
		return container;
	}

	/**
	 * Whether the user may close the toolbox.
	 */
	public void setDialogHideable(boolean hideable) {
		dialog.setDefaultCloseOperation(hideable ? WindowConstants.HIDE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Shows the toolbox, only when it holds panels, or hides it.
	 */
	public void setDialogVisible(boolean visible) {
		dialog.setVisible(visible && container.getComponentCount() > 0);
	}

	/**
	 * Remembers whether the toolbox is shown, for the next display that gains the context.
	 */
	public void saveDialogState() {
		visibleBeforeSave = dialog.isVisible();
	}

	public void attachToDisplayOnContextGained(VisDisplay2 display) {
		attach(display);
		setDialogVisible(visibleBeforeSave);
	}

	public void attachToDisplayOnPluginStart(VisDisplay2 display, IPlugin plugin, ActivationMode activationMode) {
		attach(display);
		setDialogVisible(plugin.showToolboxAtStart() || plugin.toolboxMandatory());
		setDialogHideable(!plugin.toolboxMandatory());
	}

	/**
	 * Puts the toolbox at the top right corner of the display.
	 */
	private void attach(VisDisplay2 display) {
		if (display.isShowing()) {
			dialog.pack();
			Point corner = display.getLocationOnScreen();
			dialog.setLocation(corner.x + display.getWidth() - dialog.getWidth(), corner.y);
		}
	}
}
