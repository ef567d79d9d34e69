package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.JVision2;

import java.util.Collection;

/**
 * Changes of the key image marks of frames.
 */
public class KeyImageModificationAction {

	/**
	 * The perform that adds frames to worklists of the archive.
	 */
	public static final String ADD_TO_WORKLIST = "ADD_TO_WORKLIST"; //$NON-NLS-1$

	private static final ALogger LOGGER = ALogger.getLogger(KeyImageModificationAction.class);

	private KeyImageModificationAction() {
	}

	/**
	 * Adds the frames to the worklists of the archive, when the archive keeps worklists.
	 */
	public static void addToWorklists(Collection<IFrameObjectData> frames) {
		IPerform perform = DataManager.getInstance().getDataPerform(ADD_TO_WORKLIST);
		if (perform == null) {
			LOGGER.info("The archive keeps no worklists; {} key images are not added to one", frames.size()); //$NON-NLS-1$
			return;
		}
		perform.perform(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), null), frames);
	}
}
