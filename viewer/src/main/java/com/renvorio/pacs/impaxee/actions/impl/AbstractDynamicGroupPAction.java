package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * An action that stands for the actions of a group, made anew each time they are asked for: a
 * sub-menu in menus; performed, it offers them in a menu below the component it was started from.
 */
public abstract class AbstractDynamicGroupPAction extends AbstractPAction {

	/**
	 * The actions of the group as they are now; null or empty when there are none.
	 */
	public abstract PAction[] createSubactions();

	@Override
	public boolean perform(Component uiComponent) {
		PAction[] subactions = createSubactions();
		if (subactions == null || subactions.length == 0 || uiComponent == null || !uiComponent.isShowing()) {
			return false;
		}
		notifyActionPerformed();
		JPopupMenu menu = new JPopupMenu();
		for (PAction action : subactions) {
			menu.add(ActionUIUtilities.createMenuItem(action));
		}
		menu.show(uiComponent, 0, uiComponent.getHeight());
		return true;
	}
}
