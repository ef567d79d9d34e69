package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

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

	/**
	 * A toolbar button for the action, a toggle button for a toggle action. It runs the action and
	 * shows the action's state whenever the action tells of a change.
	 */
	public static AbstractButton createButton(PAction action) {
		AbstractButton button = action.isSelectable() ? new JToggleButton(action.getCaption()) : new JButton(action.getCaption());
		button.setName(action.getID());
		button.setToolTipText(action.getToolTipText());
		button.setFocusable(false);
		PActionIcon icon = action.getIcon();
		if (icon != null) {
			button.setIcon(icon.getIcon(true));
			button.setDisabledIcon(icon.getDisabledIcon(true));
		}
		button.addActionListener(e -> {
			action.perform(button);
			update(button, action);
		});
		action.addPropertyChangeListener(e -> EventUtil.invoke(() -> update(button, action)));
		update(button, action);
		return button;
	}

	/**
	 * Shows whether the action is enabled (for the last modified image) and selected.
	 */
	public static void update(AbstractButton button, PAction action) {
		button.setEnabled(action.isEnabled(VisData.getLastModified()));
		button.setSelected(action.isSelected());
	}

	/**
	 * A menu entry for the action: a sub-menu of the sub-actions of a group action, a check box item
	 * for a toggle action, else a plain item that runs the action.
	 */
	public static JMenuItem createMenuItem(PAction action) {
		if (action instanceof AbstractDynamicGroupPAction) {
			JMenu menu = new JMenu(action.getCaption());
			PAction[] subactions = ((AbstractDynamicGroupPAction) action).createSubactions();
			if (subactions != null) {
				for (PAction subaction : subactions) {
					menu.add(createMenuItem(subaction));
				}
			}
			return menu;
		}
		JMenuItem item = action.isSelectable() ? new JCheckBoxMenuItem(action.getCaption(), action.isSelected()) : new JMenuItem(action.getCaption());
		item.setName(action.getID());
		item.setToolTipText(action.getToolTipText());
		PActionIcon icon = action.getIcon();
		if (icon != null) {
			item.setIcon(icon.getPopupIcon(true));
			item.setDisabledIcon(icon.getDisabledIcon(true));
		}
		if (action.getDefaultShortcut() != null) {
			item.setAccelerator(action.getDefaultShortcut().getKeyStroke());
		}
		item.setEnabled(action.isEnabled(VisData.getLastModified()));
		item.addActionListener(e -> action.perform(item));
		return item;
	}

	/**
	 * The popup menu of a view: the available action of each scope of each data action, then each
	 * available group action with sub-actions as a sub-menu; an action of a sub-menu is not
	 * repeated above it.
	 */
	public static JPopupMenu createViewPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		List<JMenu> subMenus = new ArrayList<JMenu>();
		Set<String> inSubMenus = new HashSet<String>();
		for (PAction action : PActionRegistry.getActions()) {
			if (action instanceof AbstractDynamicGroupPAction && action.isAvailable()) {
				JMenu subMenu = (JMenu) createMenuItem(action);
				if (subMenu.getItemCount() > 0) {
					subMenus.add(subMenu);
				}
				for (Component item : subMenu.getMenuComponents()) {
					inSubMenus.add(item.getName());
				}
			}
		}
		for (PDataAction dataAction : PActionRegistry.getDataActions()) {
			for (PDataScope scope : dataAction.getAvailableScopes()) {
				PAction action = dataAction.getAction(scope);
				if (action.isAvailable() && !inSubMenus.contains(action.getID())) {
					menu.add(createMenuItem(action));
				}
			}
		}
		subMenus.forEach(menu::add);
		return menu;
	}

	/**
	 * Binds the default shortcut of each action in the window of the component; the shortcut runs
	 * the action when it is available and enabled.
	 */
	public static void bindShortcuts(JComponent component) {
		for (PAction action : PActionRegistry.getActions()) {
			KeyShortcut shortcut = action.getDefaultShortcut();
			if (shortcut != null) {
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(shortcut.getKeyStroke(), action.getID());
				component.getActionMap().put(action.getID(), new AbstractAction() {
					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(ActionEvent e) {
						if (action.isAvailable() && action.isEnabled(VisData.getLastModified())) {
							action.perform(component);
						}
					}
				});
			}
		}
	}
}
