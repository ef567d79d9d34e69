package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.overlay.IOverlayOwner;
import com.dordarex.jvision.overlay.OutlineFont;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

/**
 * What a cell of a display shows: an image drawn by the view's renderer, with the view's label
 * written on it in outlined letters.
 */
public abstract class View implements IOverlayOwner {

	private static final Font LABEL_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 13);

	private static final int LABEL_MARGIN = 4;

	private VisData vis;

	private Rectangle labelBounds = new Rectangle();

	public abstract IFrameObjectData getFrameData();

	public abstract IImageInformation getImageInformation();

	/**
	 * The lines written at the top left of the image.
	 */
	protected abstract String[] getLabel();

	public Renderer getLeafRenderer() {
		return getRenderer().getLeaf();
	}

	public VisData getVis() {
		return vis;
	}

	public void setVis(VisData vis) {
		this.vis = vis;
	}

	/**
	 * The width of the cell showing the view, 0 while it is not shown.
	 */
	public int getcwidth() {
		Vis2 visual = getVisual();
		return visual == null ? 0 : visual.getWidth();
	}

	/**
	 * The height of the cell showing the view, 0 while it is not shown.
	 */
	public int getcheight() {
		Vis2 visual = getVisual();
		return visual == null ? 0 : visual.getHeight();
	}

	private Vis2 getVisual() {
		return vis == null ? null : vis.getVisual();
	}

	public void addOverlay(Overlay overlay) {
		getRenderer().addOverlay(overlay);
	}

	/**
	 * The image is to be drawn anew.
	 */
	public void invalidate() {
		getRenderer().invalidate();
	}

	public void repaint() {
		Vis2 visual = getVisual();
		if (visual != null) {
			visual.repaint();
		}
	}

	public boolean handleTEvent(TEvent event, Object data, int dumpLevel) {
		return getRenderer().handleTEvent(event, data, dumpLevel, this);
	}

	/**
	 * Draws the image and the label into the whole holder.
	 */
	public void paint(RGBBufferedImageHolder holder) {
		getRenderer().paint(holder, holder.width, holder.height, 0, holder.width, false);
		FontMetrics metrics = holder.graphics.getFontMetrics(LABEL_FONT);
		OutlineFont font = OutlineFont.getInstance(LABEL_FONT, metrics);
		int y = LABEL_MARGIN;
		int width = 0;
		for (String line : getLabel()) {
			y += metrics.getHeight();
			if (y > holder.height) {
				break;
			}
			font.drawBytes(line.toCharArray(), holder, LABEL_MARGIN, y);
			width = Math.max(width, metrics.stringWidth(line));
		}
		labelBounds = new Rectangle(LABEL_MARGIN, LABEL_MARGIN, width, y - LABEL_MARGIN + metrics.getDescent());
	}

	/**
	 * Where the label was last written in the cell, the place of the display-set label whose click
	 * opens the series selection.
	 */
	public Rectangle getLabelBounds() {
		return labelBounds;
	}
}
