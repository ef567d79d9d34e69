/*
 * Holds one lazily created implementation, whose class name FactorySelector supplies for this
 * class's name, built through its no-argument constructor. Any reflection failure is rethrown as a
 * RuntimeException naming this factory.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class PluginActivationListenerFactory {
	
	private static PluginActivationListenerFactory implementation;

	/**
	 * Synchronized, so concurrent first calls build only one implementation.
	 */
	public static synchronized PluginActivationListenerFactory getInstance() {
		
		if (implementation == null) {
			initialize();
		}
		
		return implementation;
	}
	
	public List<IPluginActivationListener> getPluginsActivationListeners() {
		// Delegates to the shared implementation rather than to this instance.
		return implementation.getPluginsActivationListenersInt();
	}

	protected abstract List<IPluginActivationListener> getPluginsActivationListenersInt();

	private static synchronized void initialize() {
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PluginActivationListenerFactory.class
					.getName()));
			implementation = (PluginActivationListenerFactory) clazz.getDeclaredConstructor().newInstance();
			
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			throw new RuntimeException("failed to create factory " + PluginActivationListenerFactory.class.getName(),
					ex);
		}
	}

}
