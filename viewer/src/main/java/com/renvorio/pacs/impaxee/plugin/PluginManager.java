package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.plugin.DefaultPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The plugins of the viewer, one instance each.
 */
public class PluginManager {

	private static final List<IPlugin> PLUGINS = createPlugins();

	private static List<IPlugin> createPlugins() {
		List<IPlugin> plugins = new ArrayList<IPlugin>(List.of(new DefaultPlugin()));
		for (IConfigurationProvider application : Config.impaxee.jvision.PLUGINS.externalApplication.getList()) {
			plugins.add(new ExternalAppPlugin(application));
		}
		return Collections.unmodifiableList(plugins);
	}

	/**
	 * The plugins, the default plugin first, then one for each external application configured.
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
