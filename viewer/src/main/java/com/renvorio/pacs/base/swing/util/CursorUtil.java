package com.renvorio.pacs.base.swing.util;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the wait cursor over a component while work runs, and puts its own cursor back afterwards.
 */
public class CursorUtil {

	/** The cursors that the wait cursor replaced; null means the parent's cursor. */
	private static final Map<Component, Cursor> replacedCursors = new WeakHashMap<Component, Cursor>();

	private CursorUtil() {
	}

	public static synchronized void setWaitCursor(Component component) {
		if (isWaitCursor(component)) return;
		replacedCursors.put(component, component.isCursorSet() ? component.getCursor() : null);
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static boolean isWaitCursor(Component component) {
		return component.isCursorSet() && component.getCursor().getType() == Cursor.WAIT_CURSOR;
	}

	public static synchronized void resetWaitCursor(Component component) {
		component.setCursor(replacedCursors.remove(component));
	}
}
