/*
 * Exposes a component name and a PluggableComponent instance through two getters.
 */
package com.renvorio.pacs.impaxee.plugin;

public interface PluggableComponent {
	
	String getComponentName();

	PluggableComponent getInstance();
}
