package com.dordarex.jvision.vis;

import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.controls.hotregion.HotRegionImage;

/**
 * The hot regions of an image view: the display-set label at the top left, reset and flip at the
 * top right, delete-ROI at the bottom right. A press on one reaches Vis2.hotRegionPressed: the
 * label opens the series selection, the others go to the view's renderer (handleHotRegionPressed
 * with the region's tag).
 */
public class ImageHRSet extends VisHRSet {

	/**
	 * The tag of the region over the display-set label of the view.
	 */
	public static final String DISPLAY_SET_LABEL = "DISPLAY_SET_LABEL";

	private static final int MARGIN = 4;

	private static final int LABEL_WIDTH = 240;

	private static final int LABEL_HEIGHT = 40;

	public ImageHRSet(Vis2 vis) {
		super(vis);
	}

	@Override
	public String getType() {
		return "IMAGE";
	}

	@Override
	protected void createHRs() {
		hrslyt = new HotRegion[4];
		addHR(DISPLAY_SET_LABEL, (HotRegionImage) null, 0);
		addHR(VisHRTags.RESET, ICON_RESET, 1);
		addHR(VisHRTags.FLIP_HOR, ICON_FLIP_HOR, 2);
		addHR(VisHRTags.DELETE_ROI, ICON_DELETE_ROI, 3);
	}

	/**
	 * Lays the regions out over a view of m x n pixels.
	 */
	@Override
	public void relayout(int m, int n, boolean ltor) {
		setHRBounds(DISPLAY_SET_LABEL, 0, 0, Math.min(m / 2, LABEL_WIDTH), LABEL_HEIGHT);
		int size = ICON_RESET.getIconHeight();
		setHRBounds(VisHRTags.RESET, m - MARGIN - size, MARGIN, size, size);
		int small = ICON_FLIP_HOR.getIconHeight();
		setHRBounds(VisHRTags.FLIP_HOR, m - MARGIN - (size + small) / 2, 2 * MARGIN + size, small, small);
		setHRBounds(VisHRTags.DELETE_ROI, m - MARGIN - size, n - MARGIN - size, size, size);
	}
}
