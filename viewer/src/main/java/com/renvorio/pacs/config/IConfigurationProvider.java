package com.renvorio.pacs.config;

import java.util.List;

/**
 * A node of the configuration tree. Keys are dotted paths below this node.
 */
public interface IConfigurationProvider {

	/**
	 * The child node with the given name; it exists whether or not it holds keys.
	 */
	IConfigurationProvider getNode(String name);

	/**
	 * The value of the key, or null when it is not configured.
	 */
	String getString(String key);

	/**
	 * The value of the key as a number, 0 when it is not configured.
	 */
	long getLong(String key);

	/**
	 * Sets the value of the key and saves the user configuration.
	 */
	void setString(String key, String value);

	/**
	 * The items of the list stored under the key: the nodes key.0, key.1, ... up to the first
	 * index that holds no keys.
	 */
	List<IConfigurationProvider> getList(String key);
}
