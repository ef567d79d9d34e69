package com.renvorio.pacs.impaxee.plugin;

import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplayData;

/**
 * Is told before a plugin becomes active on a display.
 */
public interface IPluginActivationListener {

	void pluginWillBeActivated(VisDisplayData displayData, PluginName pluginName);
}
