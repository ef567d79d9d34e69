package com.renvorio.pacs.impaxee.plugin;

/**
 * Whether a display plugin can show a new display set.
 */
public enum PluginReusability {
	REUSE_ALLOWED
}
