package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;

/**
 * Base of the toggle actions: shown as toggle buttons and check box items. The selection is kept
 * here unless a subclass reads it from elsewhere.
 */
public abstract class SelectablePAction extends AbstractPAction implements PSelectableAction {

	private boolean selected;

	public SelectablePAction() {
	}

	public SelectablePAction(String iconName) {
		super(iconName);
	}

	public SelectablePAction(IconDefinition icon) {
		super(icon);
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		forcedSelectionChanged();
	}
}
