package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;

/**
 * How actions appear in the user interface.
 */
public class ActionUIUtilities {

	private ActionUIUtilities() {
	}

	/**
	 * The text that names the action where the user configures toolbars and menus: its caption,
	 * trimmed, or null when it has none.
	 */
	public static String getActionConfigText(PAction action) {
		String caption = action.getCaption();
		return caption == null || caption.isBlank() ? null : caption.strip();
	}
}
