package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.base.swing.icon.IconUtil;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconListener;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionIconModifier;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.concurrent.CountDownLatch;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Default {@link PActionIcon} implementation that lazily transforms a single
 * {@link PIcon}.
 * <p>
 * This class ensures that default and disabled icons will be darkened, while
 * popup icons stay undarkened (unless the icon is unchanging).
 * <p>
 * Objects of this class are managed by the {@link PActionIconFactory}.
 */
public class PActionIconImpl implements PActionIcon, PIconListener
{
	/**
	 * Factor to darken the default icons.
	 */
	private static final float DARKEN_FACTOR_ON_DEFAULT = 0.8f;
	/**
	 * Factor to darken disabled icons.
	 */
	private static final float DARKEN_FACTOR_ON_DISABLE = 0.4f;

	private static final ALogger log = ALogger.getLogger(PActionIconImpl.class);

	/**
	 * Non-null on creation, is null after loading finished. It is garbage
	 * collected thereafter.
	 */
	private PIcon icon;
	private final PActionIconModifier modifier;
	/**
	 * If true, popup and disabled icons are the same as the default icons.
	 */
	private final boolean isUnchanging;

	private final CountDownLatch loadingLatch;

	/** The icon to returned by {@link #getIcon(boolean)}. */
	private Icon defaultIconSmall, defaultIconLarge;
	/** The icon to returned by {@link #getPopupIcon(boolean)}. */
	private Icon popupIconSmall, popupIconLarge;
	/** The icon to returned by {@link #getDisabledIcon(boolean)}. */
	private Icon disabledIconSmall, disabledIconLarge;

	PActionIconImpl(PIcon icon, PActionIconModifier modifier, boolean isUnchanging)
	{
		this.icon = icon;
		this.modifier = modifier;
		this.isUnchanging = isUnchanging;

		this.loadingLatch = new CountDownLatch(1);
		icon.addLoadListener(this);
	}

	@Override
	public void iconLoaded(PIcon loaded_icon)
	{
		PIcon current_icon = icon;
		// The equals check ignores events for other icons. The latch count makes the
		// transformation run only once, even if the listener fires again.
		if(CompareUtils.equals( loaded_icon, current_icon ) && loadingLatch.getCount()>0) {
			// remove old reference (prepare for gc):
			icon = null;

			// transform icons:
			ImageIcon small = current_icon.scaleToHeight(PActionIconFactory.SMALL_ICON_HEIGHT);
			ImageIcon large = current_icon.scaleToHeight(PActionIconFactory.LARGE_ICON_HEIGHT);
			if( modifier != null ) {
				small = modifier.modifyIcon( small );
				large = modifier.modifyIcon( large );
			}

			// Default icons are darkened by 0.8. Popup icons keep full brightness unless the icon
			// is unchanging, in which case all three variants are the default icon.
			defaultIconSmall = IconUtil.darkenIcon( small, DARKEN_FACTOR_ON_DEFAULT );
			defaultIconLarge = IconUtil.darkenIcon( large, DARKEN_FACTOR_ON_DEFAULT );
			if( isUnchanging ) {
				popupIconSmall = defaultIconSmall;
				popupIconLarge = defaultIconLarge;
				disabledIconSmall = defaultIconSmall;
				disabledIconLarge = defaultIconLarge;
			} else {
				popupIconSmall = small;
				popupIconLarge = large;
				// Disabled icons are darkened more strongly, to 0.4 of the original brightness.
				disabledIconSmall = IconUtil.darkenIcon( small, DARKEN_FACTOR_ON_DISABLE );
				disabledIconLarge = IconUtil.darkenIcon( large, DARKEN_FACTOR_ON_DISABLE );
			}
			// The count-down comes last, after all icon fields are set. await() then sees the
			// completed fields, because CountDownLatch orders the writes before the return from
			// await().
			loadingLatch.countDown();
		}
	}

	@Override
	public Icon getIcon(boolean small)
	{
		ensureIconLoaded();
		return small ? defaultIconSmall : defaultIconLarge;
	}

	@Override
	public Icon getPopupIcon(boolean small)
	{
		ensureIconLoaded();
		return small ? popupIconSmall : popupIconLarge;
	}

	@Override
	public Icon getDisabledIcon(boolean small)
	{
		ensureIconLoaded();
		return small ? disabledIconSmall : disabledIconLarge;
	}

	private void ensureIconLoaded()
	{
		// ensure that loading listeners have been called, since
		// modification listeners of this instance may be registered
		// Read once: iconLoaded may clear the field meanwhile.
		PIcon current_icon = icon;
		if(current_icon!=null) current_icon.ensureIconLoaded();

		try {
			// This blocks until iconLoaded has run for this icon. On interruption it returns
			// early, and the getters may then return null.
			loadingLatch.await();
		} catch( InterruptedException e ) {
			log.debug("Waiting for icon loading interrupted.", e);
		}
	}
}
