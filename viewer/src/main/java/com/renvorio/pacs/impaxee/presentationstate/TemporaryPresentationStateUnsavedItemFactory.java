/*
 * Offers a study's markups, held in a temporary presentation state, to the save machinery as data
 * of type Markups. The configured action of that type therefore decides whether they are saved
 * automatically, listed for the user or dropped. newSaveItem hands out a description panel. Its
 * save works on a copy of the temporary attributes and sets the content label and the user's
 * description. The copy is then stored through the DataManager, and the returned store handler is
 * kept. Last, the stored state is registered with the study's frame presentation state providers.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.save.gui.AbstractSaveWithDescriptionPanel;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ExternalPresentationStateInfo;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The changed markups kept in the temporary presentation state of a display set that no display
 * shows any more: saved as a presentation state of the study, with the description that the user
 * gives. The stored state replaces the temporary one.
 */
public class TemporaryPresentationStateUnsavedItemFactory implements ISaveItemFactory {

	private static final ALogger LOGGER = ALogger.getLogger(TemporaryPresentationStateUnsavedItemFactory.class);

	private final IStudyData study;

	/**
	 * The temporary state's attributes; save never changes them, it only reads them to build its
	 * copy.
	 */
	private final Attributes presentationState;

	public TemporaryPresentationStateUnsavedItemFactory(IStudyData study, Attributes presentationState) {
		this.study = study;
		this.presentationState = presentationState;
	}

	@Override
	public Icon getIcon() {
		return PresentationStateUnsavedItem.ICON;
	}

	@Override
	public String getVisibleName() {
		// The study, through its toString, fills argument {0} of the message pattern.
		return MessageFormat.format(Messages.getString("TemporaryPresentationStateUnsavedItem.Name"), study); //$NON-NLS-1$
	}

	@Override
	public UnsavedDataTypes getType() {
		return UnsavedDataTypes.Markups;
	}

	@Override
	public ISaveItem newSaveItem(IPatientRepresentation patientRepresentation) {
		// Each call makes a new panel, so every panel has its own description and its own store
		// handlers.
		return new SavePanel();
	}

	@SuppressWarnings("serial")
	private class SavePanel extends AbstractSaveWithDescriptionPanel {

		/**
		 * Null until a save succeeds, which matches ISaveItem's rule of null before the first
		 * save. A failed save keeps the previous value.
		 */
		private List<IStoreHandler> storeHandlers;

		@Override
		public List<IStoreHandler> getStoreHandlers() {
			return storeHandlers;
		}

		@Override
		public boolean save(boolean askOnError) {
			// The copy leaves presentationState as it was, so a repeated or failed save starts
			// again from the temporary state.
			Attributes state = new Attributes(presentationState);
			state.setString(Tag.ContentLabel, null, Messages.getString("PresentationStateLabel")); //$NON-NLS-1$
			state.setString(Tag.ContentDescription, null, getDescription());
			try {
				storeHandlers = Collections.singletonList(DataManager.getInstance().storeObject(state));
				// The state is added to the study only after storeObject returned, so a failing
				// store leaves the study's providers as they were.
				study.getFramePresentationStateProviderContainer().add(new ExternalPresentationStateInfo(state, -1));
				return true;
			} catch (IOException e) {
				LOGGER.error("Storing the presentation state of " + study + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				// The failure is written to the log and reaches the caller only as false.
				return false;
			}
		}
	}
}
