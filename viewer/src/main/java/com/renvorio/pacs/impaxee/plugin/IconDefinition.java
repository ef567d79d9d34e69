package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionIconModifier;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;

/**
 * Defines how to load an icon for a plugin
 *
 * @see IPlugin
 */
public class IconDefinition {

	private final String								iconName;

	private final Class<?>								definingClass;

	private final PActionIconModifier					modifier;


	/**
	 * @param iconName Either an absolute icon name or just the icon name. See {@link IAIconFactory#loadIcon(Class, String)}
	 * @param definingClass Class that resides in the same package as the icon. See {@link IAIconFactory#loadIcon(Class, String)}
	 */
	public IconDefinition(String iconName, Class<?> definingClass) {
		// Leaves the modifier null, so loadActionIcon gets no modifier.
		this(iconName, definingClass, null);
	}


	/**
	 * @param iconName Either an absolute icon name or just the icon name. See {@link IAIconFactory#loadIcon(Class, String)}
	 * @param definingClass Class that resides in the same package as the icon. See {@link IAIconFactory#loadIcon(Class, String)}
	 */
	public IconDefinition(String iconName, Class<?> definingClass, PActionIconModifier modifier) {
		this.iconName = iconName;
		this.definingClass = definingClass;
		this.modifier = modifier;
	}




	/**
	 * Creates a new instance of this {@link IconDefinition}.
	 *
	 * @param iconName Either an absolute icon name or just the icon name. See {@link IAIconFactory#loadIcon(Class, String)}
	 * @param definingClass Class that resides in the same package as the icon. See {@link IAIconFactory#loadIcon(Class, String)}
	 * @return an icon definition or <code>null</code> if both parameters are <code>null</code>
	 */
	public static IconDefinition createInstance(String iconName, Class<?> definingClass) {
		// Only createInstance maps "nothing given" to null; the constructors accept both arguments
		// as null.
		if (iconName == null && definingClass == null) {
			return null;
		}
		return new IconDefinition(iconName, definingClass);
	}


	/**
	 * The modifier is ignored here; only loadActionIcon passes it on.
	 */
	public PIcon loadIcon() {
		return IAIconFactory.getDefault().loadIcon(definingClass, iconName);
	}
	
	public PActionIcon loadActionIcon() {
		return PActionIconFactory.getInstance().loadIcon(definingClass, iconName, modifier);
	}

}
