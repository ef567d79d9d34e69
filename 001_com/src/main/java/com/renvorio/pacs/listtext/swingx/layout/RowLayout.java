package com.renvorio.pacs.listtext.swingx.layout;

/**
 * The row layout of the base package (one child per row, as wide as the container), under the
 * name that the windowing dialog uses.
 */
public class RowLayout extends com.renvorio.pacs.base.swing.layout.RowLayout {

	/**
	 * @param gap the vertical gap between two rows, in pixels
	 */
	public RowLayout(int gap) {
		super(gap);
	}
}
