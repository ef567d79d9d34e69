package com.renvorio.pacs.impaxee.plugin;

import java.util.Collections;
import java.util.List;

/**
 * The plugin activation listeners of this viewer: none of its parts waits for a plugin to start.
 */
public class DefaultPluginActivationListenerFactory extends PluginActivationListenerFactory {

	@Override
	protected List<IPluginActivationListener> getPluginsActivationListenersInt() {
		return Collections.emptyList();
	}
}
