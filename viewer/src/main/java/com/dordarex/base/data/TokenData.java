package com.dordarex.base.data;

import java.awt.Graphics2D;

/**
 * A token picture that may still be in the making.
 */
public interface TokenData {

	/**
	 * True once the token shows its final picture.
	 */
	boolean isFinalToken();

	/**
	 * Paints the token into the given rectangle. While the token is not final, a given listener
	 * is told when it changes.
	 */
	void paintToken(Graphics2D g, int x, int y, int width, int height, TokenListener listener);
}
