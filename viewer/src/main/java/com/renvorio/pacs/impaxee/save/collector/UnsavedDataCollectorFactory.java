/*
 * Lazily creates a single process-wide collector factory and hands it to callers. FactorySelector
 * supplies the concrete class name, and the class is instantiated by reflection through its
 * no-argument constructor. Callers get the factory with getInstance and then ask it for its
 * collectors, which the subclass provides.
 */
package com.renvorio.pacs.impaxee.save.collector;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class UnsavedDataCollectorFactory
{
	private static UnsavedDataCollectorFactory implementation;

	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public static synchronized UnsavedDataCollectorFactory getInstance()
	{
		if (implementation == null)
		{
			initialize();
		}
		return implementation;
	}

	public List<IUnsavedDataCollector> getUnsavedDataCollectors()
	{
		// Delegates to the shared instance, whichever object this call is made on.
		return implementation.getUnsavedDataCollectorInt();
	}

	protected abstract List<IUnsavedDataCollector> getUnsavedDataCollectorInt();
	

	private static synchronized void initialize()
	{
		try
		{
			// Any reflective failure, including a missing no-argument constructor, is rethrown
			// unchecked. Because the assignment never happens, implementation stays null and the
			// next getInstance tries again.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(UnsavedDataCollectorFactory.class.getName()));
			implementation = (UnsavedDataCollectorFactory) clazz.getDeclaredConstructor().newInstance();
		}
		catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException ex)
		{
			throw new RuntimeException("Failed to create factory " + UnsavedDataCollectorFactory.class.getName(), ex);
		}
	}
}
