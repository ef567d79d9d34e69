package com.renvorio.pacs.impaxee.mousemodeinfo;

/**
 * Is told when the mouse mode or the place of the hot regions changes.
 */
public interface IMouseModeInfoListener {

	void mouseModeChanged();

	void hotregionOutsideModeChanged(boolean inside);
}
