package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.icon.PIconLoader;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionIconModifier;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory that caches loaded and modified {@link PActionIcon}
 * instances as well as unmodified {@link PIcon}s. Internally uses a
 * {@link PIconFactory}.
 * <p>
 * Use {@link #getInstance()} to obtain a singleton instance.
 * 
 */
public class PActionIconFactory
{
	/**
	 * Size (height) of small toolbar icons (button icons).
	 */
	public static final int SMALL_ICON_HEIGHT = (int)Math.round(22 * GUI.getScaleDiagnosticFactor());

	/**
	 * Both ratios are read once when the class is initialized. The large height uses the touch
	 * ratio when touch input is supported. For example, scale 1.0 and ratio 1.5 give round(22 *
	 * 1.5) = 33 px, while the small height at scale 1.0 is 22 px.
	 */
	public static final double ICON_SIZE_RATIO = Config.impaxee.jvision.TOPTOOLBAR.IconScaleFactor.get();
	public static final double TOUCH_ICON_SIZE_RATIO = Config.impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor.get();	

	/**
	 * Size (height) of large toolbar icons (button icons).
	 */
	public static final int LARGE_ICON_HEIGHT = (int) Math.round(22 * (GUI.getScaleDiagnosticFactor() * (TouchUtils.supportsTouchInput() ? TOUCH_ICON_SIZE_RATIO : ICON_SIZE_RATIO)));	

	private static final ALogger log = ALogger.getLogger(PActionIconFactory.class);

	/**
	 * This must stay below the height constants. Static initializers run in textual order, so
	 * moving it up would pass 0 for both heights.
	 */
	private static final PActionIconFactory instance = new PActionIconFactory(SMALL_ICON_HEIGHT, LARGE_ICON_HEIGHT);

	private final Map<IconKey, PActionIcon> loadedIcons;
	private final Map<IconKey, PIcon> unmodifiedIcons;
	private final PIconFactory pif;

	private PActionIconFactory(int smallIconHeight, int largeIconHeight)
	{
        boolean isMonochrome = !GuiUtil.isOnColorMonitor();
        log.info("Using " + (isMonochrome ? "monochrome" : "colored") + " icons for actions.");
		// The factory produces only these two heights, which match the scaleToHeight calls in
		// PActionIconImpl.
		pif = PIconFactory.createFixedSizeIconFactory(isMonochrome, new int[] {smallIconHeight, largeIconHeight});
		loadedIcons = new HashMap<IconKey, PActionIcon>();
		// only few unmodified icons expected:
		unmodifiedIcons = new HashMap<IconKey, PIcon>(4);
	}

	public static PActionIconFactory getInstance()
	{
		return instance;
	}

	/**
	 * Loads an icon
	 * 
	 * @param baseClass
	 *            the {@link Class} used to get the {@link ClassLoader} that
	 *            loads the given path. If <code>null</code>, the
	 *            {@link Class class} of {@code this} is used.
	 * @param path
	 *            the path to the icon relative to the class loader of the given
	 *            <code>baseClass</code>
	 * @return the loaded icon
	 * @see #loadIcon(Class, String, PActionIconModifier)
	 */
	public PActionIcon loadUnchangingIcon(Class<?> baseClass, String path)
	{
		if( baseClass == null )
			baseClass = getClass();

		// Unchanging icons bypass the loadedIcons cache, so each call loads a new instance.
		return loadIcon( baseClass.getClassLoader(), path, null, true );
	}

	/**
	 * Loads an icon from file in appropriate size and color format.
	 * 
	 * @param baseClass
	 *            the {@link Class} used to get the {@link ClassLoader} that
	 *            loads the given path. If <code>null</code>, the
	 *            {@link Class class} of {@code this} is used.
	 * @param path
	 *            the path to the icon relative to the class loader of the given
	 *            <code>baseClass</code>
	 * @param modifier
	 *            the modifier to apply to the icon
	 * @return the loaded icon
	 * @see PIconLoader#updatePath(String)
	 */
	public PActionIcon loadIcon(Class<?> baseClass, String path, PActionIconModifier modifier)
	{
		if( baseClass == null )
			baseClass = getClass();

		ClassLoader classLoader = baseClass.getClassLoader();
		String iconPath = PIconLoader.updatePath( path );
		// The key includes the modifier, so each modifier gets its own cached PActionIcon for the
		// same path.
		IconKey origKey = new IconKey( classLoader, iconPath, modifier );
		PActionIcon icon = loadedIcons.get( origKey );

		if( icon == null ) {
			icon = loadIcon( classLoader, iconPath, modifier, false );
			// A failed load stores null, which get() cannot tell apart from a missing entry, so
			// the load is retried on the next call.
			loadedIcons.put( origKey, icon );
		}

		return icon;
	}

	/**
	 * With <b>path</b> already being valid.
	 * 
	 * @param isUnchanging
	 *            true, if this icon is never changed and hence loaded more
	 *            directly
	 */
	private PActionIcon loadIcon(ClassLoader classLoader, String path, PActionIconModifier modifier, boolean isUnchanging)
	{
		try {
			PIcon icon;
			if( modifier == null )
				icon = pif.loadIcon( classLoader, path );
			else {
				// The key uses a null modifier, so all modified variants of one path share a
				// single unmodified PIcon.
				IconKey key = new IconKey( classLoader, path, null );
				// get the unmodified instance or load that icon:
				icon = unmodifiedIcons.get( key );
				if( icon == null ) {
					icon = pif.loadIcon( classLoader, path );
					unmodifiedIcons.put( key, icon );
				}
			}
			// Both a null icon and an exception are logged and give null, so callers must handle a
			// null icon.
			if(icon==null) {
				log.error("Unknown action icon: "+path);
				return null;
			} else {
				// finally create requested instance:
				return new PActionIconImpl(icon, modifier, isUnchanging);
			}
		} catch( Exception e ) {
			log.error( "Loading action icon failed: " + path, e );
			return null;
		}
	}

	/**
	 * Loads an svg icon from an xml fragment.
	 * @param name
	 * 					the icon's name. may be null.
	 * @param definition
	 * 					the xml fragment. Will be parsed ({@link PIconFactory#loadSvgIconFromXml(String, String)}).
	 * @return
	 * 					the loaded icon. Null in case of failure (will be logged).
	 */
	public PActionIcon loadSvgIcon(String name, String definition)
	{
		try {
			PIcon icon = pif.loadSvgIconFromXml(name, definition);
			// SVG icons are not cached, so each call parses the definition again.
			return new PActionIconImpl(icon, null, false);
		} catch( Exception e ) {
			log.error( "Loading icon '"+name+"' from literal definition failed.", e );
			return null;
		}
	}
	
	private static class IconKey
	{
		private final ClassLoader classLoader;
		private final String path;
		private final PActionIconModifier modifier;

		IconKey(ClassLoader classLoader, String path, PActionIconModifier modifier)
		{
			this.classLoader = classLoader;
			this.path = path;
			this.modifier = modifier;
		}

		@Override
		public boolean equals(Object obj)
		{
			if( this == obj )
				return true;
			if( !(obj instanceof IconKey) )
				return false;
			IconKey other = (IconKey)obj;

			return CompareUtils.equals( classLoader, other.classLoader )
					&& CompareUtils.equals( path, other.path )
					&& CompareUtils.equals( modifier, other.modifier );
		}

		@Override
		public int hashCode()
		{
			// XOR of the three field hashes matches equals(): equal keys always have equal hashes.
			return CompareUtils.hashCode( classLoader )
					^ CompareUtils.hashCode( path )
					^ CompareUtils.hashCode( modifier );
		}

	}
}
