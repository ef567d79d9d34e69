package com.dordarex.gui.controls.hotregion;

import java.awt.event.MouseEvent;

/**
 * Is told what the mouse does on a hot region.
 */
public interface HotRegionListenerExtension {

	void hotRegionEntered(HotRegion hr, MouseEvent e);

	void hotRegionExited(HotRegion hr, MouseEvent e);

	void hotRegionPressed(HotRegion hr, MouseEvent e);

	void hotRegionReleased(HotRegion hr, MouseEvent e);

	/**
	 * @param dxAbs the distance dragged since the press
	 * @param dxRel the distance dragged since the last drag event
	 */
	void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel);
}
