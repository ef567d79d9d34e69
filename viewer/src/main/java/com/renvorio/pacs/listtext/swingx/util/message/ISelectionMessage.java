package com.renvorio.pacs.listtext.swingx.util.message;

import java.awt.Component;

/**
 * A question in which the user selects items, for example what to save, and confirms or aborts.
 */
public interface ISelectionMessage {

	/**
	 * The component that shows the question.
	 */
	Component getComponent();

	/**
	 * Shows the question modally and returns when the user has answered it.
	 */
	void showOnScreen();
}
