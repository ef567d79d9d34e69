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

		Component getParentComponent();

		Object getArgument();
	}

	interface IPerformResult {

		IStoreHandler getStoreHandler();

		/**
		 * The number of objects handled; 0 or less when the operation failed.
		 */
		int getReturnCode();
	}

	class DefaultPerformContext implements IPerformContext {

		private final Component parentComponent;
		private final Object argument;

		public DefaultPerformContext(Component parentComponent, Object argument) {
			this.parentComponent = parentComponent;
			this.argument = argument;
		}

		@Override
		public Component getParentComponent() {
			return parentComponent;
		}

		@Override
		public Object getArgument() {
			return argument;
		}
	}
}
