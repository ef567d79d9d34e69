package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.dordarex.jvision.vis.VisData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the viewer's actions. Buttons and menu items listen to its property changes: "enabled",
 * "selected" and "performed". The constructors must not call getID() or getCaption(), because
 * subclasses set up what those read after this constructor.
 */
public abstract class AbstractPAction implements PAction {

	public static final String PERFORMED = "performed";

	protected final String iconName;

	protected final IconDefinition iconDefinition;

	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

	private boolean enabled = true;

	private PActionIcon icon;

	private boolean iconLoaded;

	public AbstractPAction() {
		this((String) null);
	}

	public AbstractPAction(String iconName) {
		this.iconName = iconName;
		this.iconDefinition = null;
	}

	public AbstractPAction(IconDefinition icon) {
		this.iconName = null;
		this.iconDefinition = icon;
	}

	/**
	 * Offered by default.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * No shortcut by default.
	 */
	@Override
	public KeyShortcut getDefaultShortcut() {
		return null;
	}

	/**
	 * The icon of the name or definition given to the constructor, loaded on first use.
	 */
	@Override
	public synchronized PActionIcon getIcon() {
		if (!iconLoaded) {
			iconLoaded = true;
			if (iconDefinition != null) {
				icon = iconDefinition.loadActionIcon();
			} else if (iconName != null) {
				icon = PActionIconFactory.getInstance().loadIcon(getClass(), iconName, null);
			}
		}
		return icon;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public boolean isEnabled(VisData current) {
		return isEnabledImpl();
	}

	protected boolean isEnabledImpl() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		changes.firePropertyChange("enabled", old, enabled);
	}

	/**
	 * Tells the buttons to show the selection state again, also when it did not change, e.g. after
	 * a refused toggle.
	 */
	@Override
	public void forcedSelectionChanged() {
		changes.firePropertyChange("selected", null, isSelected());
	}

	protected void notifyActionPerformed() {
		changes.firePropertyChange(PERFORMED, null, getID());
	}

	protected void fireSelectionChanged() {
		changes.firePropertyChange("selected", !isSelected(), isSelected());
	}
}
