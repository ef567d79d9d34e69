package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.dordarex.jvision.actioncontext.ActionContextManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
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
		setLayout(new WrappingLayout());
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
	 * Lays the buttons out in rows as wide as the window, so that no button is cut off.
	 */
	private static class WrappingLayout extends FlowLayout {

		private static final long serialVersionUID = 1L;

		WrappingLayout() {
			super(LEADING, 0, 0);
		}

		@Override
		public Dimension preferredLayoutSize(Container target) {
			int available = target.getParent() == null || target.getParent().getWidth() == 0 ? Integer.MAX_VALUE : target.getParent().getWidth();
			Insets insets = target.getInsets();
			int width = 0;
			int rowWidth = 0;
			int rowHeight = 0;
			int height = 0;
			for (Component component : target.getComponents()) {
				Dimension size = component.getPreferredSize();
				if (rowWidth > 0 && rowWidth + size.width > available - insets.left - insets.right) {
					height += rowHeight;
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += size.width;
				rowHeight = Math.max(rowHeight, size.height);
				width = Math.max(width, rowWidth);
			}
			return new Dimension(width + insets.left + insets.right, height + rowHeight + insets.top + insets.bottom);
		}
	}

	/**
	 * Shows each action's enabled and selected state.
	 */
	public void updateButtons() {
		buttons.forEach(ActionUIUtilities::update);
	}
}
