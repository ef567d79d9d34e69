package com.dordarex.jvision.vis.layout;

/**
 * The grid of a screen as it was when this state was taken.
 */
public class StateLytScreen implements IStateLytScreen {

	private final int cols;

	private final int rows;

	public StateLytScreen(LytDisplay screenLayout) {
		cols = screenLayout.getCols();
		rows = screenLayout.getRows();
	}

	@Override
	public int getCols() {
		return cols;
	}

	@Override
	public int getRows() {
		return rows;
	}
}
