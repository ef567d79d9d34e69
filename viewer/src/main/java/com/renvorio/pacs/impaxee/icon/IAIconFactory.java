package com.renvorio.pacs.impaxee.icon;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;

/**
 * Icon factory of the viewer. {@link #loadIcon(String)} finds the viewer's icons beside this class.
 */
public class IAIconFactory extends PIconFactory {

	/**
	 * Height of the icons of the default factory.
	 */
	public static final int DEFAULT_HEIGHT = 16;

	private static final IAIconFactory defaultFactory = create(DEFAULT_HEIGHT);

	private IAIconFactory(boolean monochrome, int[] heights) {
		super(monochrome, heights);
	}

	/**
	 * Coloured icons of the given height.
	 */
	public static IAIconFactory create(int height) {
		return new IAIconFactory(false, new int[] { height });
	}

	/**
	 * Grey icons of the given height.
	 */
	public static IAIconFactory createMonochromeIconFactory(int height) {
		return new IAIconFactory(true, new int[] { height });
	}

	/**
	 * Icons in the size of their images.
	 */
	public static IAIconFactory createUnscaledOriginalSizeIconFactory(boolean monochrome) {
		return new IAIconFactory(monochrome, new int[0]);
	}

	public static IAIconFactory getDefault() {
		return defaultFactory;
	}

	/**
	 * The viewer's icon of the given name.
	 */
	public PIcon loadIcon(String name) {
		return loadIcon(IAIconFactory.class, name);
	}
}
