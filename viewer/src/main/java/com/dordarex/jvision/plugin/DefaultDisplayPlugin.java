/*
 * Turns a display set into a grid of image views for one display, with one ImgView2 per frame,
 * each given its frame and the display set. The returned grid mirrors displaySet.getFrames(): the
 * same number of rows and the same length for each row. It adds no toolbar components and reports
 * no multi-series support.
 */
package com.dordarex.jvision.plugin;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.plugin.AbstractDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.MultiSeriesSupport;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Dimension;

/**
 * The default plugin on one display: one image view per frame of the display set, in the order
 * of its frames.
 */
public class DefaultDisplayPlugin extends AbstractDisplayPlugin {

	public DefaultDisplayPlugin(VisDisplayData visDisplayData, IPlugin plugin) {
		super(visDisplayData, plugin);
	}

	@Override
	public View[][] createDisplayViews(IDisplaySet displaySet, Dimension dim, ActivationMode actMode) {
		IFrameObjectData[][] frames = displaySet.getFrames();
		// Each row is allocated on its own from its frame row, so rows of unequal length keep
		// their lengths; an empty frames array yields an empty grid.
		View[][] views = new View[frames.length][];
		for (int i = 0; i < frames.length; i++) {
			views[i] = new View[frames[i].length];
			for (int j = 0; j < frames[i].length; j++) {
				views[i][j] = new ImgView2(frames[i][j], displaySet);
			}
		}
		return views;
	}

	@Override
	public IToolBarTabPanel[] getToolBarComponents() {
		return null;
	}

	/**
	 * The display keeps its grid of views.
	 */
	@Override
	public Dimension getPreferredVisLayout() {
		return null;
	}

	@Override
	protected MultiSeriesSupport getMultiSeriesSupport() {
		return MultiSeriesSupport.NONE;
	}
}
