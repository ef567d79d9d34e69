/*
 * Offers a display's changed markups as one entry in the save dialog. The entry is named by its
 * display set and by screen and display numbers shown from one. Its panel saves by storing the
 * whole display through PresentationStatePoolCollector.storeDisplay, using the description the
 * user typed. A store failure is logged and reported as a failed save.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.save.gui.AbstractSaveWithDescriptionPanel;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.VisDisplay2;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Icon;

/**
 * The changed markups of a display: saved as a new presentation state of its images, with the
 * description that the user gives.
 */
public class PresentationStateUnsavedItem implements ISaveItemFactory {

	private static final ALogger LOGGER = ALogger.getLogger(PresentationStateUnsavedItem.class);

	/**
	 * Loaded once when the class initializes and shared by all items.
	 */
	static final Icon ICON = IAIconFactory.getDefault().loadIcon("seqlabel_notsaved.svg"); //$NON-NLS-1$

	private final VisDisplay2 display;

	private final int screenIndex;

	private final int displayIndex;

	public PresentationStateUnsavedItem(VisDisplay2 display, int screenIndex, int displayIndex) {
		this.display = display;
		this.screenIndex = screenIndex;
		this.displayIndex = displayIndex;
	}

	@Override
	public Icon getIcon() {
		return ICON;
	}

	@Override
	public String getVisibleName() {
		// The indices are stored from zero and shown from one, so screen 0 and display 2 appear as
		// 1 and 3.
		return MessageFormat.format(Messages.getString("PresentationStateUnsavedItem.Name"), display.getData().getDisplaySet(), //$NON-NLS-1$
			screenIndex + 1, displayIndex + 1);
	}

	@Override
	public UnsavedDataTypes getType() {
		return UnsavedDataTypes.Markups;
	}

	@Override
	public ISaveItem newSaveItem(IPatientRepresentation patientRepresentation) {
		return new SavePanel();
	}

	@SuppressWarnings("serial")
	private class SavePanel extends AbstractSaveWithDescriptionPanel {

		/**
		 * Null until a save succeeds; a failed save keeps the earlier value.
		 */
		private List<IStoreHandler> storeHandlers;

		@Override
		public List<IStoreHandler> getStoreHandlers() {
			return storeHandlers;
		}

		@Override
		public boolean save(boolean askOnError) {
			try {
				storeHandlers = PresentationStatePoolCollector.storeDisplay(display, getDescription());
				return true;
			} catch (IOException e) {
				// The failure is logged under the entry's visible name and reported to the caller
				// only by returning false.
				LOGGER.error("Storing the presentation state of " + getVisibleName() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}
	}
}
