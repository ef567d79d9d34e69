/*
 * Stores the markups of the display whose image was last modified as a new presentation state,
 * with the default save description, as an action of the markups group. perform does nothing when
 * there is no such display or it holds no data. On an IOException it logs the error, shows a
 * message to the user and reports false. Listeners are notified only after a store that succeeded.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.save.gui.AbstractSaveWithDescriptionPanel;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.io.IOException;

/**
 * Stores the markups of the display of the last modified image as a new presentation state, with
 * the default description.
 */
public class StorePresentationStateAction extends AbstractPAction {

	public static final String ID = "STORE_PRESENTATION_STATE"; //$NON-NLS-1$

	private static final ALogger LOGGER = ALogger.getLogger(StorePresentationStateAction.class);

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return PAction.MARKUPS_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("StorePresentationStateAction.Caption"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("StorePresentationStateAction.ToolTip"); //$NON-NLS-1$
	}

	@Override
	public boolean perform(Component uiComponent) {
		// The target is found through the main frame when the action runs.
		VisDisplay2 display = JVision2.getMainFrame().getLastModifiedDisplay();
		// With no display, or one without data, the action ends with false before anything is
		// stored, and no listener is notified.
		if (display == null || !display.hasData()) {
			return false;
		}
		try {
			PresentationStatePoolCollector.storeDisplay(display, AbstractSaveWithDescriptionPanel.createDefaultDescription());
		} catch (IOException e) {
			LOGGER.error("Storing the presentation state failed", e); //$NON-NLS-1$
			// The failure goes to the user as well as to the log, and false tells the caller that
			// nothing was stored.
			Message.error(e, Messages.getString("StorePresentationStateAction.Failed")); //$NON-NLS-1$
			return false;
		}
		// Reached only when storeDisplay returned without an exception.
		notifyActionPerformed();
		return true;
	}
}
