package com.renvorio.pacs.impaxee.navigation;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.utils.NavigationDirection;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;

import javax.swing.JScrollBar;

/**
 * This action scrolls the scrollbar of the last modified view one step in forward or backward direction.
 * 
 */
public abstract class AbstractScrollbarScrollAction extends AbstractPAction {

	abstract NavigationDirection getDirection();

	@Override
	public String getGroupName() {
		return "INTERNAL";
	}

	@Override
	public String getCaption() {
		return getID();
	}

	@Override
	public String getToolTipText() {
		return getID();
	}

	@Override
	public boolean perform(Component uiComponent) {
		// No last modified view means there is nothing to scroll, so the action reports failure.
		VisData vis = VisData.getLastModified();
		if (vis == null) {
			return false;
		}
		JScrollBar bar = vis.getVisual().getVisDisplay().getScrollBar();
		scrollOneUnit(bar, getDirection());
		return true;
	}

	@Override
	public boolean isAvailable() {
		return Product.isRunningAutoTests(); // only available while auto tests are running
	}

	/** Scrolls the scrollbar in the given direction one unit. */
	private void scrollOneUnit(JScrollBar scrollbar, NavigationDirection direction) {
		// The increment is used as a magnitude, and PREV turns it into a backward step.
		int delta = scrollbar.getUnitIncrement(direction.toScrollbarDirection());
		if (direction == NavigationDirection.PREV) {
			delta = -delta;
		}

		int oldValue = scrollbar.getValue();
		int newValue = oldValue + delta;
		// Clamp on int wraparound. With value Integer.MAX_VALUE - 2 and delta 5 the sum goes
		// negative, so the maximum is used instead.
		if (delta > 0 && newValue < oldValue) { //overflow
			newValue = scrollbar.getMaximum();
		} else if (delta < 0 && newValue > oldValue) { //underflow
			newValue = scrollbar.getMinimum();
		}
		// No change, e.g. a zero increment, means no setValue call.
		if (oldValue == newValue) {
			return;
		}
		scrollbar.setValue(newValue);
	}

}
