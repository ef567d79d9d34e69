package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.ManualPluginStarter;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;

/**
 * Starts its plugin on the last modified display through ManualPluginStarter; selected while that
 * display runs it. The default plugin's action is PLUGIN_OFF.
 */
public class PluginAction extends SelectablePAction {

	private final IPlugin plugin;

	public PluginAction(IPlugin plugin) {
		super(plugin.getIconDefinition());
		this.plugin = plugin;
	}

	@Override
	public String getID() {
		return plugin.getActionID();
	}

	@Override
	public String getGroupName() {
		return PluginActions.GROUP;
	}

	@Override
	public String getCaption() {
		return plugin.getDescription();
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public boolean isSelected() {
		VisDisplay2 display = getDisplay();
		IPlugin current = display == null ? null : display.getData().getPlugin();
		return current != null && current.getName().equals(plugin.getName());
	}

	@Override
	protected boolean isEnabledImpl() {
		VisDisplay2 display = getDisplay();
		return super.isEnabledImpl() && display != null && display.hasData();
	}

	@Override
	public boolean perform(Component uiComponent) {
		VisDisplay2 display = getDisplay();
		if (display == null || !display.hasData()) {
			return false;
		}
		notifyActionPerformed();
		// Each display has a default plugin of its own; the starter takes null for it.
		boolean started = new ManualPluginStarter(plugin.isDefaultPlugin() ? null : plugin, display).start();
		forcedSelectionChanged();
		return started;
	}

	private static VisDisplay2 getDisplay() {
		return JVision2.getMainFrame() == null ? null : JVision2.getMainFrame().getLastModifiedDisplay();
	}
}
