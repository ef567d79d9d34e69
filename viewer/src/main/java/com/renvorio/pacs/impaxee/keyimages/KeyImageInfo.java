package com.renvorio.pacs.impaxee.keyimages;

import java.util.EnumSet;
import java.util.Set;

/**
 * The key image marks of one frame, and those last saved.
 */
public class KeyImageInfo {

	private final Set<KeyImageType> marked = EnumSet.noneOf(KeyImageType.class);
	private final Set<KeyImageType> saved = EnumSet.noneOf(KeyImageType.class);

	public synchronized boolean isMarked(KeyImageType type) {
		return marked.contains(type);
	}

	public synchronized boolean isMarked() {
		return !marked.isEmpty();
	}

	public synchronized void setMarked(KeyImageType type, boolean mark) {
		if (mark) {
			marked.add(type);
		} else {
			marked.remove(type);
		}
	}

	/**
	 * Takes the current marks as saved.
	 */
	public synchronized void setSaved() {
		saved.clear();
		saved.addAll(marked);
	}

	/**
	 * True when a mark of any type differs from the saved one.
	 */
	public synchronized boolean isModified() {
		return !marked.equals(saved);
	}

	/**
	 * True when the mark of the given type differs from the saved one, so saving would change it.
	 */
	public synchronized boolean isModified(KeyImageType type) {
		return marked.contains(type) != saved.contains(type);
	}
}
