package com.renvorio.pacs.base.swing;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Creates the components of a screen in the look of the application.
 */
public interface IComponentFactory {

	JButton createButton(Action action);
}
