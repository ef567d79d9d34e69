package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

/**
 * Instances of implementations of this factory are used by the hanging protocol management routines in order
 * to find the set of not yet saved changes related to patients in a study set (for example if the user wants
 * to exit viewing a set of studies). Changes reported by any unsaved data collector are displayed in the 
 * unsaved data dialog, which is shown to the user so that he can decide which changes should later be saved
 */
public abstract class UnsavedDataCollectorFactory {

	/**
	 * Lazily created singleton; every access goes through the synchronized getInstance.
	 */
	private static UnsavedDataCollectorFactory implementation;

	/**
	 * The first call creates the implementation named by FactorySelector; later calls return the
	 * same instance.
	 */
	public static synchronized UnsavedDataCollectorFactory getInstance() {
		if (implementation == null)
			initialize();
		return implementation;
	}

	/**
	 * Delegates to the singleton, not to this instance, so the result is the same whichever
	 * instance is asked.
	 */
	public List<IUnsavedDataCollector> getUnsavedDataCollectors() {
		return implementation.getUnsavedDataCollectorInt();
	}

	protected abstract List<IUnsavedDataCollector> getUnsavedDataCollectorInt();
	
	/**
	 * Any reflective failure is rethrown unchecked, and implementation then stays null, so the
	 * next getInstance call tries again.
	 */
	private static synchronized void initialize() {
		Exception caughtException = null;
		try {
			implementation = (UnsavedDataCollectorFactory) Class.forName(FactorySelector.createFactory(UnsavedDataCollectorFactory.class.getName())).newInstance();
		} catch (ClassNotFoundException e) {
			caughtException = e;
		} catch (InstantiationException e) {
			caughtException = e;
		} catch (IllegalAccessException e) {
			caughtException = e;
		}
		if (caughtException != null)
			throw new RuntimeException("Failed to create factory " + UnsavedDataCollectorFactory.class.getName(), caughtException); //$NON-NLS-1$		
	}
	
}
