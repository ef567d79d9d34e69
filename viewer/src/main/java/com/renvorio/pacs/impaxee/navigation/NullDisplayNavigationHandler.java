/*
 * Supplies a single shared navigation handler that does nothing: it never handles a navigation
 * event and reports zero for every position, run length, drag count and wheel movement.
 */
package com.renvorio.pacs.impaxee.navigation;

import com.dordarex.jvision.vis.event.VisNavigationEvent;

public enum NullDisplayNavigationHandler implements IDisplayNavigationHandler {
	INSTANCE;
	
	@Override
	public boolean handleNavigationEvent(VisNavigationEvent vne) {
		// Returning false leaves the event unhandled.
		return false;
	}

	@Override
	public int getCurrentPositionInRun() {
		return 0;
	}

	@Override
	public int getRunLength() {
		return 0;
	}

	@Override
	public int getCurrentSessionPosition() {
		return 0;
	}

	@Override
	public int getCurrentDragPosition() {
		return 0;
	}

	@Override
	public int getDragPositionCount() {
		return 0;
	}
	
	
	@Override
	public int convertToMouseWheelMovement(int absolutePosition) {
		return 0;
	}


}
