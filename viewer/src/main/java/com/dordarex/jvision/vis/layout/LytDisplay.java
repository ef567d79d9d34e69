package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;

/**
 * The grid in which a display shows its views, or a screen its displays.
 */
public class LytDisplay {

	private final MainLayoutType mainLayoutType;

	private int cols = 1;

	private int rows = 1;

	public LytDisplay(MainLayoutType mainLayoutType) {
		this.mainLayoutType = mainLayoutType;
	}

	public MainLayoutType getMainLayoutType() {
		return mainLayoutType;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public void setDimension(int cols, int rows) {
		this.cols = cols;
		this.rows = rows;
	}

	public boolean hasDimension(int cols, int rows) {
		return this.cols == cols && this.rows == rows;
	}
}
