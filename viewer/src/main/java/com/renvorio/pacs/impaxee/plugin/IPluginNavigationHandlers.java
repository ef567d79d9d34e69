package com.renvorio.pacs.impaxee.plugin;

/**
 * The navigation of a plugin's own.
 */
public interface IPluginNavigationHandlers {
}
