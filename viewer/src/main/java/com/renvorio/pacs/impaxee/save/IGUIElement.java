package com.renvorio.pacs.impaxee.save;

import javax.swing.Icon;

/**
 * Something that the user sees by its name and icon.
 */
public interface IGUIElement {

	String getVisibleName();

	Icon getIcon();
}
