/*
 * Holds one process-wide mouse mode with a sub-mode and a creation status. Only sub-mode changes
 * reach the registered listeners; the creation status is stored without telling anyone. The cursor
 * follows the sub-mode: a crosshair while measuring, the default cursor otherwise. Hot regions are
 * always reported as enabled and inside the views.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.dordarex.jvision.vis.Vis2;

import java.awt.Cursor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mouse mode shared by all displays whose plugin has none of its own. Hot regions are shown
 * inside the views.
 */
public class MouseModeInfoGlobal implements IMouseModeInfo {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final MouseModeInfoGlobal INSTANCE = new MouseModeInfoGlobal();

	/**
	 * The copy-on-write list lets a listener add or remove listeners while setSubMode walks the
	 * list, without a ConcurrentModificationException.
	 */
	private final List<IMouseModeInfoListener> listeners = new CopyOnWriteArrayList<IMouseModeInfoListener>();

	private SubMode subMode = SubMode.NONE;

	private CreationStatus creationStatus = CreationStatus.IDLE;

	public static MouseModeInfoGlobal getInstance() {
		return INSTANCE;
	}

	@Override
	public void addMouseModeInfoListener(IMouseModeInfoListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeMouseModeInfoListener(IMouseModeInfoListener listener) {
		listeners.remove(listener);
	}

	@Override
	public Cursor getCursor(Vis2 vis) {
		return subMode.isMeasurement() ? Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) : Cursor.getDefaultCursor();
	}

	@Override
	public boolean areHotRegionsInside() {
		return true;
	}

	@Override
	public boolean areHotRegionsEnabled() {
		return true;
	}

	@Override
	public SubMode getSubMode() {
		return subMode;
	}

	@Override
	public void setSubMode(SubMode subMode) {
		// Only real changes are announced, so calling resetSubMode while the sub-mode is already
		// NONE tells no listener.
		if (this.subMode != subMode) {
			this.subMode = subMode;
			for (IMouseModeInfoListener listener : listeners) {
				listener.mouseModeChanged();
			}
		}
	}

	@Override
	public void resetSubMode() {
		setSubMode(SubMode.NONE);
	}

	@Override
	public CreationStatus getPresentationObjectCreationStatus() {
		return creationStatus;
	}

	@Override
	public void setPresentationObjectCreationStatus(CreationStatus status) {
		creationStatus = status;
	}
}
