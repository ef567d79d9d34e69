package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.config.Config;

import java.awt.Color;

/**
 * Settings of the text drawn over images.
 */
public class OverlayConfig {

	/**
	 * The colour of the text drawn over images.
	 */
	public static Color mappingColor = new Color(Config.impaxee.jvision.MAPPING.MappingColor.get());
}
