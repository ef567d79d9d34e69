package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.dordarex.jvision.vis.Vis2;

import java.awt.Cursor;

/**
 * What the mouse does on the views: its sub-mode, the state of a presentation object being drawn,
 * and whether the hot regions are shown inside the views.
 */
public interface IMouseModeInfo {

	/**
	 * What a mouse drag on a view does.
	 */
	enum SubMode {
		NONE, MEASUREMENT;

		public boolean isMeasurement() {
			return this == MEASUREMENT;
		}
	}

	/**
	 * Whether a presentation object is being drawn with the mouse.
	 */
	enum CreationStatus {
		IDLE
	}

	void addMouseModeInfoListener(IMouseModeInfoListener listener);

	void removeMouseModeInfoListener(IMouseModeInfoListener listener);

	Cursor getCursor(Vis2 vis);

	boolean areHotRegionsInside();

	boolean areHotRegionsEnabled();

	SubMode getSubMode();

	void setSubMode(SubMode subMode);

	void resetSubMode();

	CreationStatus getPresentationObjectCreationStatus();

	void setPresentationObjectCreationStatus(CreationStatus status);
}
