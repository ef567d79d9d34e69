package com.renvorio.pacs.data.shared.store;

import java.io.File;
import java.util.List;

/**
 * The outcome of storing objects in the archive.
 */
public interface IStoreHandler {

	/**
	 * The archive folders written, one per stored object.
	 */
	List<File> getStoredFolders();
}
