package com.renvorio.pacs.impaxee.plugin;

import com.dordarex.jvision.plugin.DefaultPlugin;

import java.util.List;

/**
 * The plugins of the viewer, one instance each.
 */
public class PluginManager {

	private static final List<IPlugin> PLUGINS = List.of(new DefaultPlugin());

	/**
	 * The plugins, the default plugin first.
	 */
	public static List<IPlugin> getPlugins() {
		return PLUGINS;
	}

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
