package com.renvorio.pacs.impaxee.navigation;

import com.dordarex.jvision.vis.event.VisNavigationEvent;

/**
 * Moves a display through its images and tells where it stands.
 */
public interface IDisplayNavigationHandler {

	/**
	 * @return whether the handler consumed the event
	 */
	boolean handleNavigationEvent(VisNavigationEvent vne);

	int getCurrentPositionInRun();

	int getRunLength();

	int getCurrentSessionPosition();

	int getCurrentDragPosition();

	int getDragPositionCount();

	int convertToMouseWheelMovement(int absolutePosition);
}
