package com.dordarex.jvision.main;

/**
 * A panel of a plugin shown as a tab of the plugin toolbox.
 */
public interface IToolBarTabPanel {

	String getTitle();

	/**
	 * Shows the current state again.
	 */
	void updateGUI();
}
