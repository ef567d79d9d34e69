package com.renvorio.pacs.impaxee.plugin;

import com.dordarex.jvision.plugin.DefaultPlugin;

import java.util.List;

/**
 * The plugins of the viewer, one instance each.
 */
public class PluginManager {

	private static final List<IPlugin> PLUGINS = List.of(new DefaultPlugin());

	/**
	 * The plugin of the name (a PluginName's plugin name), or null when the viewer has none.
	 */
	public static IPlugin getPlugin(String name) {
		for (IPlugin plugin : PLUGINS) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}
}
