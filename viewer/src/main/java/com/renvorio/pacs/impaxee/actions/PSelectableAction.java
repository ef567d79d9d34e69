package com.renvorio.pacs.impaxee.actions;

/**
 * An action that is switched on or off, such as the toggle of a plugin.
 */
public interface PSelectableAction extends PAction {

	void setSelected(boolean selected);
}
