package com.renvorio.pacs.impaxee.actions;

import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.beans.PropertyChangeListener;

/**
 * An action the user can run from a toolbar, a menu or a shortcut. The places that show an action
 * listen to its property changes ("enabled", "selected", "performed").
 */
public interface PAction {

	/**
	 * The group of the actions offered in the top toolbar.
	 */
	String GENERAL_GROUP = "GENERAL";

	/**
	 * The group of the actions on markups, also offered in the top toolbar.
	 */
	String MARKUPS_GROUP = "MARKUPS";

	/**
	 * The unique ID of the action.
	 */
	String getID();

	String getGroupName();

	/**
	 * The text of the action in menus and lists.
	 */
	String getCaption();

	String getToolTipText();

	/**
	 * Runs the action; the component is the one it was started from, or null.
	 *
	 * @return whether the action was carried out
	 */
	boolean perform(Component uiComponent);

	/**
	 * Whether the action is offered at all in this program.
	 */
	boolean isAvailable();

	/**
	 * Whether the action is a toggle.
	 */
	boolean isSelectable();

	/**
	 * Whether a toggle action is switched on.
	 */
	boolean isSelected();

	/**
	 * Whether the action can run on the image (the last modified one), which may be null.
	 */
	boolean isEnabled(VisData current);

	void setEnabled(boolean enabled);

	/**
	 * The shortcut bound in the main window, or null.
	 */
	KeyShortcut getDefaultShortcut();

	/**
	 * The icon of the action, or null.
	 */
	PActionIcon getIcon();

	/**
	 * Tells the places showing the action to show its selection state again.
	 */
	void forcedSelectionChanged();

	void addPropertyChangeListener(PropertyChangeListener listener);
}
