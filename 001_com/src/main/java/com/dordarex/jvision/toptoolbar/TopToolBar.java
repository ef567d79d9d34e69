package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.dordarex.jvision.actioncontext.ActionContextManager;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * The toolbar at the top of the main window: a button for each available action of the general and
 * the markups group, then one for each plugin action. The buttons show the actions' states anew
 * when the action context changes.
 */
public class TopToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private static final String[] GROUPS = { PAction.GENERAL_GROUP, PAction.MARKUPS_GROUP, PluginActions.GROUP };

	private final Map<AbstractButton, PAction> buttons = new LinkedHashMap<AbstractButton, PAction>();

	public TopToolBar() {
		setFloatable(false);
		for (String group : GROUPS) {
			boolean first = true;
			for (PAction action : PActionRegistry.getActions()) {
				if (group.equals(action.getGroupName()) && action.isAvailable()) {
					if (first && getComponentCount() > 0) {
						addSeparator();
					}
					first = false;
					AbstractButton button = ActionUIUtilities.createButton(action);
					buttons.put(button, action);
					add(button);
				}
			}
		}
		ActionContextManager.singleton.addContextListener(context -> EventUtil.invoke(this::updateButtons));
	}

	/**
	 * Shows each action's enabled and selected state.
	 */
	public void updateButtons() {
		buttons.forEach(ActionUIUtilities::update);
	}
}
