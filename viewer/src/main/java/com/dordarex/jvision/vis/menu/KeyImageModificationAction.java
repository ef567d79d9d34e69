package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;

import java.util.Collection;

/**
 * Changes of the key image marks of frames.
 */
public class KeyImageModificationAction {

	private static final ALogger LOGGER = ALogger.getLogger(KeyImageModificationAction.class);

	private KeyImageModificationAction() {
	}

	/**
	 * Would add the frames to the worklists of the archive; the image archive keeps none.
	 */
	public static void addToWorklists(Collection<IFrameObjectData> frames) {
		LOGGER.info("The archive keeps no worklists; {} key images are not added to one", frames.size()); //$NON-NLS-1$
	}
}
