package com.renvorio.pacs.impaxee.actions;

import javax.swing.KeyStroke;

/**
 * A key with modifiers that runs an action.
 */
public class KeyShortcut {

	private final KeyStroke keyStroke;

	/**
	 * @param modifiers the InputEvent modifier masks, the old ones (ALT_MASK) or the extended ones
	 *            (ALT_DOWN_MASK)
	 */
	public KeyShortcut(int keyCode, int modifiers) {
		keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
	}

	public KeyStroke getKeyStroke() {
		return keyStroke;
	}
}
