package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.dordarex.base.data.IDataObject;

import java.awt.Component;
import java.util.Collection;

/**
 * An operation on data objects, e.g. storing them in the archive.
 */
public interface IPerform {

	IPerformResult perform(IPerformContext context, Collection<? extends IDataObject> data);

	/**
	 * Where an operation runs: the component to show dialogs over and an argument.
	 */
	interface IPerformContext {
	}

	interface IPerformResult {

		IStoreHandler getStoreHandler();

		/**
		 * The number of objects handled; 0 or less when the operation failed.
		 */
		int getReturnCode();
	}

	class DefaultPerformContext implements IPerformContext {

		public DefaultPerformContext(Component parentComponent, Object argument) {
		}
	}
}
