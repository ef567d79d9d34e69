/*
 * Describes the default plugin to the plugin framework: its DEFAULT name, its icon, no licensing
 * ID, every image class as supported and null from the extra data check. For each display's data
 * it creates a DefaultDisplayPlugin.
 */
package com.dordarex.jvision.plugin;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.plugin.AbstractPlugin;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPluginDataIncompatibility;
import com.renvorio.pacs.impaxee.plugin.IconDefinition;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.Set;

/**
 * The plugin every display starts with: it shows the frames of a display set one by one.
 */
public class DefaultPlugin extends AbstractPlugin {

	@Override
	public PluginName getPluginName() {
		return PluginName.DEFAULT;
	}

	@Override
	public IconDefinition getIconDefinition() {
		return new IconDefinition("plugin_default.svg", DefaultPlugin.class);
	}

	@Override
	public IDisplayPlugin createDisplayPlugin(VisDisplayData vdd) {
		// Each call returns a new display plugin bound to the given display data and to this
		// plugin.
		return new DefaultDisplayPlugin(vdd, this);
	}

	@Override
	public String getLicensingPluginID() {
		return null;
	}

	@Override
	protected Set<IImageInformation.ImageClass> getSupportedImageClasses() {
		return ALL_IMAGE_CLASSES;
	}

	@Override
	protected IPluginDataIncompatibility checkAdditionalDataCompatibility(IDisplaySet displaySet) {
		return null;
	}
}
