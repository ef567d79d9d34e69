/*
 * Forward variant of the scrollbar step action; the base class reads NEXT here and moves the last
 * modified view's scrollbar one unit.
 */
package com.renvorio.pacs.impaxee.navigation;

import com.renvorio.pacs.impaxee.utils.NavigationDirection;

public class ScrollbarScrollNextAction extends AbstractScrollbarScrollAction {
	public static final String ID = "SCROLLBAR_SCROLL_NEXT";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	protected NavigationDirection getDirection() {
		return NavigationDirection.NEXT;
	}

}
