package com.dordarex.jvision.main;

/**
 * A tab of the plugin toolbox: its panel, title and whether it is the selected one.
 */
public class TabDefRecord {

	public final IToolBarTabPanel tabComp;

	public final String tabTitle;

	private boolean selected;

	public TabDefRecord(IToolBarTabPanel tabComp, String tabTitle) {
		this.tabComp = tabComp;
		this.tabTitle = tabTitle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
