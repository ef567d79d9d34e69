package com.renvorio.pacs.base.swing.icon;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon of a {@link PIconFactory} whose image is loaded on first use.
 */
public interface PIcon extends Icon {

	/**
	 * The listener is called once the image is loaded, or at once when it already is.
	 */
	void addLoadListener(PIconListener listener);

	/**
	 * Loads the image if that has not happened yet, and calls the load listeners on this thread
	 * before it returns, also when the image could not be loaded.
	 */
	void ensureIconLoaded();

	/**
	 * A copy of this icon with the given height and the width that keeps its proportions.
	 */
	ImageIcon scaleToHeight(int height);
}
