package com.dordarex.jvision.toptoolbar;

import com.dordarex.jvision.plugin.PluginName;

/**
 * The IDs of the actions that start plugins. Switching the plugin off returns to the default
 * plugin, so PLUGIN_OFF is the default plugin's action.
 */
public class PluginActions {

	public static final String PLUGIN_OFF = "PLUGIN_OFF";

	/**
	 * The group of the plugin actions, offered in the top toolbar after the general and markups
	 * groups.
	 */
	public static final String GROUP = "PLUGINS";

	public static String getPluginActionID(PluginName pluginName) {
		return pluginName == PluginName.DEFAULT ? PLUGIN_OFF : "PLUGIN_" + pluginName.getPluginName();
	}
}
