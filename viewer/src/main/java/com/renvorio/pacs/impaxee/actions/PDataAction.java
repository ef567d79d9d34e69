package com.renvorio.pacs.impaxee.actions;

/**
 * An action on image data, offered once per scope it supports.
 */
public interface PDataAction {

	String getID();

	PDataScope[] getAvailableScopes();

	/**
	 * The action bound to the scope.
	 */
	PAction getAction(PDataScope scope);

	/**
	 * A new action bound to the provider.
	 */
	PAction createAction(PDataProvider dataProvider);

	boolean canHandleDataProvider(PDataProvider.ProviderType provider);
}
