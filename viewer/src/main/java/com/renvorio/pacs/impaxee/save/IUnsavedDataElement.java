package com.renvorio.pacs.impaxee.save;

/**
 * One piece of unsaved data as the user sees it.
 */
public interface IUnsavedDataElement extends IGUIElement {

	UnsavedDataTypes getType();
}
