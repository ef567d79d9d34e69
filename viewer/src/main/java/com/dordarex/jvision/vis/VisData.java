package com.dordarex.jvision.vis;

import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.image.View;

import java.awt.Dimension;

/**
 * One image of a display: its view, whether it is selected, and which image of all displays was
 * worked on last (the last modified one, which the actions work on).
 */
public class VisData {

	private static VisData lastModified;

	private static boolean blockLastModifiedChange;

	private final VisDisplayData parent;

	private final View view;

	private boolean selected;

	public VisData(VisDisplayData parent, View view, Dimension size) {
		this.parent = parent;
		this.view = view;
	}

	public static synchronized VisData getLastModified() {
		return lastModified;
	}

	public static synchronized void resetLastModified() {
		lastModified = null;
	}

	public static synchronized boolean isBlockLastModifiedChange() {
		return blockLastModifiedChange;
	}

	/**
	 * While blocked, makeTheLastModified changes nothing.
	 */
	public static synchronized void blockLastModifiedChange(boolean block) {
		blockLastModifiedChange = block;
	}

	/**
	 * Makes this the image the actions work on, and the selected one of its display; the action
	 * context changes when it moves to another display.
	 */
	public void makeTheLastModified() {
		VisData previous;
		synchronized (VisData.class) {
			if (blockLastModifiedChange || lastModified == this) {
				return;
			}
			previous = lastModified;
			lastModified = this;
		}
		parent.setAllVisSelected(false);
		setSelected(true);
		repaintVisual(previous);
		repaintVisual(this);
		if (previous == null || previous.parent != parent) {
			ActionContextManager.singleton.contextChanged(parent);
		}
	}

	private static void repaintVisual(VisData vis) {
		Vis2 visual = vis == null ? null : vis.getVisual();
		if (visual != null) {
			visual.repaint();
		}
	}

	public VisDisplayData getParent() {
		return parent;
	}

	public View getView() {
		return view;
	}

	public IFrameObjectData getFrameData() {
		return view.getFrameData();
	}

	public IImageInformation getImageInformation() {
		return view.getImageInformation();
	}

	public IStudyData getStudyData() {
		IFrameObjectData frame = getFrameData();
		return frame == null ? null : frame.getParent().getParent();
	}

	/**
	 * The cell of the display that shows this image, or null while it is not shown.
	 */
	public Vis2 getVisual() {
		VisDisplay2 display = parent.getVisDisplay();
		for (int i = 0; i < display.getVisViewCount(); i++) {
			if (display.getVisView(i).getVisData() == this) {
				return display.getVisView(i);
			}
		}
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaintVisual(this);
	}

	/**
	 * Lets go of the view's resources; the image is not shown afterwards.
	 */
	public void clear() {
		synchronized (VisData.class) {
			if (lastModified == this) {
				lastModified = null;
			}
		}
		view.getRenderer().cleanUp();
		view.setVis(null);
	}
}
