package com.renvorio.pacs.impaxee.actions;

import java.awt.Component;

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

	/**
	 * Runs the action; the component is the one it was started from, or null.
	 *
	 * @return whether the action was carried out
	 */
	boolean perform(Component uiComponent);

	void setEnabled(boolean enabled);

	/**
	 * Whether a toggle action is switched on.
	 */
	boolean isSelected();
}
