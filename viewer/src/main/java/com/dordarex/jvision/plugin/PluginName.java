package com.dordarex.jvision.plugin;

import com.renvorio.pacs.impaxee.Messages;

/**
 * The names of the plugins and of the autostart entries that are no plugin but change how the
 * default plugin shows its images (inversion, zoom, flip, localizer).
 */
public enum PluginName {
	DEFAULT(true), INVERT(false), TRUESIZE_ZOOM(false), PIXELIDENTITY_ZOOM(false), FLIP(false), LOCALIZER(false), EMPR(true), MAMMO2(true),
	ADDSUB(true), ANIM2D(true), NUK(true), FUSION(true),
	EXTERNAL_APP(true);

	private final boolean plugin;

	PluginName(boolean plugin) {
		this.plugin = plugin;
	}

	/**
	 * The name under which PluginManager knows the plugin and the configuration names it.
	 */
	public String getPluginName() {
		return name();
	}

	public String getCaption() {
		return Messages.getString("PluginName." + name());
	}

	/**
	 * Whether this names a plugin, not a way of showing images.
	 */
	public boolean isPlugin() {
		return plugin;
	}

	/**
	 * Whether the plugin starts by itself on every display set that suits it. None of this
	 * viewer's plugins does.
	 */
	public boolean isAutostartPlugin() {
		return false;
	}

	/**
	 * The entry of the name; DEFAULT for an unknown one.
	 */
	public static PluginName getItemWithName(String name) {
		for (PluginName item : values()) {
			if (item.getPluginName().equals(name)) {
				return item;
			}
		}
		return DEFAULT;
	}
}
