package com.renvorio.pacs.impaxee;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The viewer's user-visible texts, from com/renvorio/pacs/impaxee/messages.properties.
 */
public class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.renvorio.pacs.impaxee.messages");

	private Messages() {
	}

	/**
	 * The text of the key; a key without text comes back as !key!, so it shows where it is missing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
