/*
 * Backward variant of the scrollbar step action; PREV makes the base class negate the unit
 * increment, so the last modified view's scrollbar steps back one unit.
 */
package com.renvorio.pacs.impaxee.navigation;

import com.renvorio.pacs.impaxee.utils.NavigationDirection;

public class ScrollbarScrollPreviousAction extends AbstractScrollbarScrollAction {
	public static final String ID = "SCROLLBAR_SCROLL_PREVIOUS";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	protected NavigationDirection getDirection() {
		return NavigationDirection.PREV;
	}

}
