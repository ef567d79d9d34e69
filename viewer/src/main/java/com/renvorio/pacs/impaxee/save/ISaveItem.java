package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.data.shared.store.IStoreHandler;

import java.awt.Component;
import java.util.List;

/**
 * Saves one piece of unsaved data; its component shows what is saved and how.
 */
public interface ISaveItem {

	Component getComponent();

	/**
	 * What the archive gave back for the saves so far, or null before the first.
	 */
	List<IStoreHandler> getStoreHandlers();

	/**
	 * @param askOnError whether the user may be asked when saving fails
	 * @return whether the data were saved
	 */
	boolean save(boolean askOnError);

	void setSaveManager(ISaveManager saveManager);

	/**
	 * Whether the data can be saved at all.
	 */
	default boolean isSaveable() {
		return true;
	}
}
