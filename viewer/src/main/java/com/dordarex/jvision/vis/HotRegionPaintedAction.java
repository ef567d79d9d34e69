/*
 * A toggle action in the general group that switches the painting of hot regions on or off for
 * every display of the main frame. It starts selected, which means the regions are painted.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;

/**
 * Whether the hot regions of the views are painted; unpainted they still take the mouse.
 */
public class HotRegionPaintedAction extends SelectablePAction {

	public static final String ID = "HOTREGION_PAINTED";

	public HotRegionPaintedAction() {
		setSelected(true);
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("HotRegionPaintedAction.Caption");
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		setSelected(!isSelected());
		// The status is static and shared, so an unselected action makes all regions fully
		// transparent; each display then updates its regions to take it.
		VisHRSet.visibilityStatus = isSelected() ? HotRegion.VisibilityStatus.DEFAULT : HotRegion.VisibilityStatus.FULLY_TRANSPARENT;
		// Without a main frame, only the static status changes.
		if (JVision2.getMainFrame() != null) {
			for (VisDisplay2 display : JVision2.getMainFrame().getAllDisplays()) {
				display.updateAllVisHRsOutsideMode();
			}
		}
		return true;
	}
}
