package com.renvorio.pacs.impaxee.save;

import java.awt.Component;

/**
 * Shows the save items, e.g. the unsaved-data dialog.
 */
public interface ISaveManager {

	/**
	 * Shows the items' changed states.
	 */
	void updateItems();

	/**
	 * The component to show messages over.
	 */
	Component getComponent();
}
