package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.config.ConfigurationProviderFactory;

import java.awt.Component;

/**
 * A toggle of a boolean setting: selected while the setting is true; performing it flips the
 * setting, which is kept in the user's configuration.
 */
public abstract class ConfigBooleanAbstractPAction extends SelectablePAction {

	private final String configKey;

	public ConfigBooleanAbstractPAction(String configKey, String iconName) {
		super(iconName);
		this.configKey = configKey;
	}

	@Override
	public boolean isSelected() {
		String value = ConfigurationProviderFactory.getConfig().getString(configKey);
		return value != null && Boolean.parseBoolean(value.trim());
	}

	@Override
	public void setSelected(boolean selected) {
		ConfigurationProviderFactory.getConfig().setString(configKey, Boolean.toString(selected));
		forcedSelectionChanged();
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		setSelected(!isSelected());
		return true;
	}
}
