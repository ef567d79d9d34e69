package com.renvorio.pacs.impaxee.actions;

import javax.swing.ImageIcon;

/**
 * Changes the icon of an action, for example to mark a state.
 */
public interface PActionIconModifier {

	ImageIcon modifyIcon(ImageIcon icon);
}
