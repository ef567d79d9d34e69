package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItemComparatorUtils;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

/**
 * Model class that manages the action list items for the action buttons in the visualization menu.
 * It provides the available action list and contains a list of selected actions.
 */
public class VisMenuButtonsConfigModel {

	private interface IVisMenuConfigModelListener {

		void itemAdded(VisMenuActionConfigItem item);
		void itemRemoved(VisMenuActionConfigItem item);
		void itemChanged(VisMenuActionConfigItem item);
		void allItemsRemoved();
	}

	private AbstractVisMenuModel menuModel;
	private List<VisMenuActionConfigItem> items; // items that are in the selected action list
	private VisMenuActionHandler actionListener;
	private ItemsListModelAdapter itemsModelAdapter;
	private Collection<IVisMenuConfigModelListener> listeners; // listeners for item addition/removal
	private boolean modified = false;

	/**
	 * Private Constructor.
	 * Creates a new model object with the given menu model.
	 * @param menuModel The menu model to manage.
	 */
	private VisMenuButtonsConfigModel(AbstractVisMenuModel menuModel) {
		// items and the adapter must exist before init(), which clears and refills them.
		this.menuModel = menuModel;
		this.actionListener = new VisMenuActionHandler();
		items = new ArrayList<>();
		// The adapter wraps this same list instance, so every change to items is immediately
		// visible through the list model.
		itemsModelAdapter = new ItemsListModelAdapter(items);
		init();
	}

	/**
	 * Factory method.
	 * Creates a new <code>VisMenuButtonsConfigModel</code> instance that manages the active vis menu model.
	 * @return The newly created instance.
	 */
	public static VisMenuButtonsConfigModel createRuntimeInstance() {
		return new VisMenuButtonsConfigModel(VisMenuButtonsModel.getRuntimeInstance());
	}

	/**
	 * Factory method.
	 * Creates a new <code>VisMenuButtonsConfigModel</code> instance that manages the specified model.
	 * @param menuModel The model to manage.
	 * @return The newly created instance.
	 */
	public static VisMenuButtonsConfigModel createInstance(AbstractVisMenuModel menuModel) {
		return new VisMenuButtonsConfigModel(menuModel);
	}

	/**
	 * @return Returns the vis menu model this model manages.
	 */
	public AbstractVisMenuModel getMenuModel() {
		return menuModel;
	}

	/**
	 * @return Returns whether the model has been changed since creation or since the last update call.
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * @return Returns the number of items in the selected action list.
	 */
	public int getItemCount() {
		return items.size();
	}

	/**
	 * @return Returns a list containing all items in the selected action list.
	 */
	public Collection<VisMenuActionConfigItem> getItems() {
		return Collections.unmodifiableCollection(items);
	}

	/**
	 * Adds the specified item to the end of the selected action list.
	 * @param item The item to add.
	 * @return Returns <code>true</code> if the item was added, otherwise <code>false</code>.
	 * In the latter case the item probably was already in the list.
	 */
	public boolean addItem(VisMenuActionConfigItem item) {
		return insertItemAt(item, items.size());
	}

	/**
	 * Adds the specified item to the selected action list at the specified index.
	 * The item at this index and all items afterwards are moved down by one position.
	 * @param item The item to add.
	 * @param index The index of the position at which to insert the item.
	 * @return Returns <code>true</code> if the item was added, otherwise <code>false</code>.
	 * In the latter case the item probably was already in the list.
	 */
	public boolean insertItemAt(VisMenuActionConfigItem item, int index) {
		boolean added = false;

		// Duplicates are detected with equals. A rejected item sets no modified flag and fires no
		// event.
		if (!items.contains(item)) {
			item.getVisMenuAction().addActionListener(actionListener);
			items.add(index, item);
			// Positions are renumbered 0..n-1 after every insertion, so they always match list
			// order.
			updatePositionToIndex(items);
			added = true;
		}

		if (added) {
			modified = true;
			fireItemAdded(item);
		}
		return added;
	}

	/**
	 * Removes the specified item from the action list.
	 * @param item The item to remove.
	 * @return Returns <code>true</code> if the item was removed, otherwise <code>false</code>.
	 * In the latter case the item was probably not in the list.
	 */
	public boolean removeItem(VisMenuActionConfigItem item) {
		boolean removed = false;

		// The listener is detached before the membership check, so an item that is not in the list
		// also loses it.
		item.getVisMenuAction().removeActionListener(actionListener);
		removed = items.remove(item);
		if (removed) {
			updatePositionToIndex(items);
		}

		if (removed) {
			modified = true;
			fireItemRemoved(item);
		}
		return removed;
	}

	/**
	 * Removes all items from the action list.
	 */
	public void removeAllItems() {
		// On an empty list nothing happens: no modified flag and no allItemsRemoved event.
		if (getItemCount() > 0) {
			for (VisMenuActionConfigItem item : items) {
				item.getVisMenuAction().removeActionListener(actionListener);
			}
			items.clear();
			modified = true;
			fireAllItemsRemoved();
		}
	}

	/**
	 * @return Returns a list model representing all items in the action list.
	 */
	public IActionConfigListModel<VisMenuActionConfigItem> getItemsListModel() {
		return itemsModelAdapter;
	}

	/**
	 * @return Returns a list of all available PActions that are not yet in the action list.
	 */
	public Collection<PAction> getAvailableActions() {
		List<PAction> actions = PActionRegistry.getAllUserConfigurableTextActions();

		// We may not offer all of them, these actions are not suitable.
		ActionUIUtilities.removeActionByID(actions, "ONLY_ONE_STUDY");
		ActionUIUtilities.removeActionByID(actions, "ONLY_ONE_STUDY_WITH_NAV");
		ActionUIUtilities.removeActionByID(actions, "VARIABLE_LAYOUT_CHOOSER");
		ActionUIUtilities.removeActionByID(actions, "DISPLAY_LAYOUT_CHOOSER");

		ActionUIUtilities.removeActionByID(actions, "TF_PLUGIN");

		// only actions with an icon are allowed as vis menu actions
		for (Iterator<PAction> it = actions.iterator(); it.hasNext();) {
			if (!ActionUIUtilities.isIconButtonAction(it.next()))
				it.remove();
		}

		// Remove all actions that are already in the list.
		for (VisMenuActionConfigItem item : items) {
			// Matching is by equals on the PAction, so already selected actions are not offered
			// again.
			actions.remove(item.getAction());
		}

		Collections.sort(actions, ActionConfigItemComparatorUtils.getActionComparator());

		return actions;
	}

	/**
	 * Updates the model, i.e. the list of actions of the model is refreshed.
	 * <p>Note: This will clear the modified flag.
	 */
	public void update() {
		init();
	}

	/**
	 * Saves the model to the managed vis menu model. This has no effect if the state of the model has
	 * not changed.
	 */
	public void save() {
		// Saving replaces all of the menu model's actions with the copies, in the current list
		// order.
		if (modified) {
			menuModel.removeAllActions();
			for (VisMenuActionConfigItem item : items) {
				menuModel.addAction(item.getVisMenuAction());
			}
			menuModel.save();
		}
	}

	/**
	 * Adds the specified listener to the item change listeners if it is not already registered.
	 * @param l The listener to add.
	 */
	public void addModelListener(IVisMenuConfigModelListener l) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Removes the specified listener from the item change listeners.
	 * @param l The listener to remove.
	 */
	public void removeModelListener(IVisMenuConfigModelListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	/**
	 * Initializes the model from the managed vis menu model. This will remove all items previously added
	 * to this model and clear the modified flag.
	 */
	private void init() {
		// removeAllItems sets modified and fires allItemsRemoved; the flag is reset at the end of
		// init.
		removeAllItems();

		for (Map.Entry<VisMenuAction, PAction> me : menuModel.getActions(null).entrySet()) {
			// Edits affect only the copy; the menu model changes only on save().
			VisMenuAction copy = me.getKey().copy(); // work on a copy of the menu model's action
			copy.addActionListener(actionListener);
			items.add(VisMenuActionConfigItem.create(copy, me.getValue()));
		}
		updatePositionToIndex(items);
		itemsModelAdapter.notifyModelChange();
		modified = false;
	}

	/**
	 * Updates the lists position values to the corresponding item index.
	 * @param menuItems The items whose positions are to update.
	 */
	private void updatePositionToIndex(Collection<VisMenuActionConfigItem> menuItems) {
		int i = 0;
		for (VisMenuActionConfigItem item : menuItems) {
			// The listener is detached around setPosition, so the change cannot reach
			// VisMenuActionHandler. That handler would move the item to the end of items while
			// this loop iterates over it.
			item.getVisMenuAction().removeActionListener(actionListener);
			item.getVisMenuAction().setPosition(i);
			item.getVisMenuAction().addActionListener(actionListener);
			i++;
		}
	}

	/**
	 * Finds the item associated with the specified menu action.
	 * @param items The collection of items to search.
	 * @param action The action to look for.
	 * @return Returns the found item or <code>null</code> if no item contains such an action.
	 */
	private static VisMenuActionConfigItem findItem(Collection<VisMenuActionConfigItem> items, VisMenuAction action) {
		for (VisMenuActionConfigItem item : items) {
			if (item.getVisMenuAction().equals(action)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Finds the item that contains the specified PAction.
	 * @param items The collection of items to search.
	 * @param action The action to look for.
	 * @return Returns the found item or <code>null</code> if no item contains such an action.
	 */
	private static VisMenuActionConfigItem findItem(Collection<VisMenuActionConfigItem> items, PAction action) {
		for (VisMenuActionConfigItem item : items) {
			if (item.getAction().equals(action)) {
				return item;
			}
		}
		return null;
	}

	private void fireItemAdded(VisMenuActionConfigItem item) {
		if (listeners != null) {
			for (IVisMenuConfigModelListener l : listeners) {
				l.itemAdded(item);
			}
		}
	}

	private void fireItemRemoved(VisMenuActionConfigItem item) {
		if (listeners != null) {
			for (IVisMenuConfigModelListener l : listeners) {
				l.itemRemoved(item);
			}
		}
	}

	private void fireItemChanged(VisMenuActionConfigItem item) {
		if (listeners != null) {
			for (IVisMenuConfigModelListener l : listeners) {
				l.itemChanged(item);
			}
		}
	}

	private void fireAllItemsRemoved() {
		if (listeners != null) {
			for (IVisMenuConfigModelListener l : listeners) {
				l.allItemsRemoved();
			}
		}
	}

	/**
	 * Action listener that handles item property changes.
	 */
	private class VisMenuActionHandler implements VisMenuAction.VisMenuActionListener {

		@Override
		@SuppressWarnings("synthetic-access")
		public void actionChanged(VisMenuAction action) {
			// After the move the positions are renumbered to the list order, and the views are
			// told.
			VisMenuActionConfigItem item = findItem(items, action);
			if (item != null) {
				// Move the changed item to the end of the list:
				items.remove(item);
				items.add(item);
				updatePositionToIndex(items);
				itemsModelAdapter.notifyModelChange();
			}

			if (item != null) {
				modified = true;
				fireItemChanged(item);
			}
		}
	}

	/**
	 * List model relaying the backing list data for models obtained from this {@link VisMenuButtonsConfigModel}.
	 * <p>The contents of the list must not be changed outside the VisMenuButtonsConfigModel, see
	 * {@link #notifyModelChange()}.
	 */
	@SuppressWarnings("serial")
	private class ItemsListModelAdapter extends AbstractListModel<VisMenuActionConfigItem> implements IActionConfigListModel<VisMenuActionConfigItem> {

		private List<VisMenuActionConfigItem> items;

		/**
		 * Creates a new list model adapter for the specified data list.
		 *
		 * @param items The data list to adapt.
		 */
		public ItemsListModelAdapter(List<VisMenuActionConfigItem> items) {
			this.items = items;
		}

		@Override
		public int getSize() {
			return items.size();
		}

		@Override
		public boolean hasElement(VisMenuActionConfigItem item) {
			return items.contains(item);
		}

		@Override
		public boolean hasAction(PAction action) {
			return findItem(items, action) != null;
		}

		@Override
		public VisMenuActionConfigItem createElement(PAction action) {
			// Position -1 marks an element not yet in the list; insertion renumbers it.
			return VisMenuActionConfigItem.create(new VisMenuAction(action.getID(), -1), action);
		}

		@Override
		public VisMenuActionConfigItem getElement(PAction action) {
			return findItem(items, action);
		}

		@Override
		public VisMenuActionConfigItem getElementAt(int index) {
			return items.get(index);
		}

		@Override
		public void setElements(Collection<VisMenuActionConfigItem> items) {
			// This clears the list directly, without an allItemsRemoved event; the modified flag is
			// set when the list held items. The addItem calls below set the flag and fire itemAdded
			// for each item. With null or empty input only the removal is reported.
			removeAllElements();
			if (items != null && items.size() > 0) {
				for (VisMenuActionConfigItem item : items) {
					addItem(item);
				}
				fireIntervalAdded(this, 0, getSize() - 1);
			}
		}

		@Override
		public void insertElementAt(VisMenuActionConfigItem item, int index) {
			if (insertItemAt(item, index)) {
				fireIntervalAdded(this, index, index);
			}
		}

		@Override
		public void removeElement(VisMenuActionConfigItem item) {
			// The index must be taken before removal, because afterwards indexOf returns -1.
			int index = items.indexOf(item);
			if (VisMenuButtonsConfigModel.this.removeItem(item)) {
				fireIntervalRemoved(this, index, index);
			}
		}

		@Override
		public void removeAllElements() {
			int size = getSize();
			for (VisMenuActionConfigItem item : items) {
				item.getVisMenuAction().removeActionListener(actionListener);
			}
			items.clear();
			if (size > 0) {
				modified = true;
			}
			fireIntervalRemoved(this, 0, size - 1);
		}

		@Override
		public void moveElement(VisMenuActionConfigItem item, int index) {
			int oldIndex = items.indexOf(item);
			removeElement(item);
			// The target index refers to the list before removal. Example: in [A,B,C,D,E], moving
			// B to 4 removes it to give [A,C,D,E], then inserts at 3 to give [A,C,D,B,E].
			insertElementAt(item, (oldIndex < index) ? index - 1 : index);
		}

		/**
		 * Notifies the list model that the list contents have been updated so that all attached views can update
		 * properly.
		 */
		protected void notifyModelChange() {
			// This reports the whole list as changed after init() rebuilds it, because the rebuild
			// fires no add or remove intervals.
			fireContentsChanged(this, 0, getItemCount());
		}
	}
}
