/*
 * Holds a popup entry's name, icon and tooltip, which are set once in the constructor. It reports
 * the name as its plugin component name and returns itself as the component instance.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.dordarex.gui.util.TIcon;

/**
 * A ViewPopupExtension represents an additional menu item in a view's popup
 * menu.
 */
public abstract class ViewPopupExtension implements PluggableComponent {

	private String name;
	private String ttip;
	private TIcon icon;

	public ViewPopupExtension(String name, TIcon icon, String ttip) {
		this.name = name;
		this.icon = icon;
		this.ttip = ttip;
	}

	@Override
	public String getComponentName() {
		return name;
	}

	public TIcon getIcon() {
		return icon;
	}

	@Override
	public PluggableComponent getInstance() {
		// No copy is made, so every caller shares this one object.
		return this;
	}

	public String getToolTip() {
		return ttip;
	}

}
