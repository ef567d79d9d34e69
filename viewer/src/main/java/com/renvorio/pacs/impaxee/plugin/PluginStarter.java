package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;

/**
 * Starts a plugin on a display.
 */
public class PluginStarter {

	protected final IPlugin plugin;

	protected final VisDisplay2 display;

	protected final IDisplayState initialDisplayState;

	public PluginStarter(IPlugin plugin, VisDisplay2 display) {
		this(plugin, display, null);
	}

	public PluginStarter(IPlugin plugin, VisDisplay2 display, IDisplayState initialDisplayState) {
		this.plugin = plugin;
		this.display = display;
		this.initialDisplayState = initialDisplayState;
	}

	/**
	 * @return whether the display runs the plugin (the default plugin for none) afterwards
	 */
	public boolean start() {
		executeAction();
		return plugin == null ? display.getData().isDefaultPluginActive() : display.getData().getPlugin() == plugin;
	}

	protected void executeAction() {
		display.getData().setType(plugin, getActivationMode(), initialDisplayState);
	}

	protected ActivationMode getActivationMode() {
		return ActivationMode.MANUAL;
	}

	/**
	 * After a refused start the display keeps its plugin: its toggle is shown selected again, the
	 * refused plugin's not.
	 */
	protected void revertToPreviousPlugin() {
		setSelected(plugin, false);
		setSelected(display.getData().getPlugin(), true);
	}

	private void setSelected(IPlugin p, boolean selected) {
		if (p != null && display.hasAction(p.getActionID())) {
			((PSelectableAction) display.getAction(p.getActionID())).setSelected(selected);
		}
	}
}
