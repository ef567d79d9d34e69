package com.renvorio.pacs.base.swing.icon;

/**
 * Learns when the image of a {@link PIcon} has been loaded.
 */
public interface PIconListener {

	void iconLoaded(PIcon icon);
}
