package com.renvorio.pacs.impaxee.actions;

/**
 * An action the user can run from a toolbar, a menu or a shortcut.
 */
public interface PAction {

	/**
	 * The unique ID of the action.
	 */
	String getID();

	/**
	 * The text of the action in menus and lists.
	 */
	String getCaption();
}
