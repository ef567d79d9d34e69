/*
 * Saves the changed key image marks of one study. newSaveItem returns a SavePanel. Its save method
 * asks the study's KeyImageManager which types have changed marks. For each such type it builds an
 * object that lists the SOP Instance UIDs of the frames now marked, then passes it to DataManager
 * and keeps the returned store handler. The frames' marks are taken as saved only after every type
 * has been stored, so a failure leaves them modified and saving can be tried again.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.save.gui.AbstractSaveWithDescriptionPanel;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * The changed key image marks of a study: saved as one key object selection per changed type,
 * which references the frames now marked for it, with the description that the user gives.
 */
public class SaveKeyImagesItemFactory implements ISaveItemFactory {

	public static final String KEY_OBJECT_SELECTION_DOCUMENT_STORAGE = "1.2.840.10008.5.1.4.1.1.88.59";

	private static final ALogger LOGGER = ALogger.getLogger(SaveKeyImagesItemFactory.class);

	private static final Icon ICON = IAIconFactory.getDefault().loadIcon("seqlabel_notsaved.svg"); //$NON-NLS-1$

	private final IStudyData study;

	public SaveKeyImagesItemFactory(IStudyData study) {
		this.study = study;
	}

	@Override
	public Icon getIcon() {
		return ICON;
	}

	@Override
	public String getVisibleName() {
		return MessageFormat.format(Messages.getString("SaveKeyImagesItemFactory.Name"), study); //$NON-NLS-1$
	}

	@Override
	public UnsavedDataTypes getType() {
		return UnsavedDataTypes.KeyImages;
	}

	@Override
	public ISaveItem newSaveItem(IPatientRepresentation patientRepresentation) {
		return new SavePanel();
	}

	@SuppressWarnings("serial")
	private class SavePanel extends AbstractSaveWithDescriptionPanel {

		/**
		 * save adds one handler per stored object, and the list keeps growing across repeated
		 * saves.
		 */
		private final List<IStoreHandler> storeHandlers = new ArrayList<>();

		@Override
		public List<IStoreHandler> getStoreHandlers() {
			return storeHandlers;
		}

		@Override
		public boolean save(boolean askOnError) {
			KeyImageManager manager = study.getKeyImageManager();
			// A single timestamp is used, so all objects of one save share Content Date and Time.
			// For example, 14:05:09.042 gives ContentTime "140509.042".
			Date now = new Date();
			try {
				// A type whose marks were all removed still counts as modified. Its object is then
				// stored with an empty Referenced Image Sequence, because getKeyImages(type) finds
				// no frame.
				for (KeyImageType type : manager.getModifiedTypes()) {
					Attributes selection = DataManager.newObject(study, KEY_OBJECT_SELECTION_DOCUMENT_STORAGE, DataManager.KEY_OBJECT_SELECTION_MODALITY);
					// The enum's name prefixes the user's text, for example "OfInterest: "
					// followed by the description.
					selection.setString(Tag.ContentDescription, null, type + ": " + getDescription()); //$NON-NLS-1$
					selection.setString(Tag.ContentLabel, null, type.name());
					selection.setString(Tag.ContentDate, null, new SimpleDateFormat("yyyyMMdd").format(now)); //$NON-NLS-1$
					selection.setString(Tag.ContentTime, null, new SimpleDateFormat("HHmmss.SSS").format(now)); //$NON-NLS-1$
					Sequence images = selection.newSequence(Tag.ReferencedImageSequence, 1);
					for (IFrameObjectData frame : manager.getKeyImages(type)) {
						Attributes image = new Attributes();
						image.setString(Tag.ReferencedSOPInstanceUID, null, frame.getDicomObject().getString(Tag.SOPInstanceUID));
						images.add(image);
					}
					storeHandlers.add(DataManager.getInstance().storeObject(selection));
				}
			} catch (IOException e) {
				// Objects stored before the failing one keep their handlers, but no frame is
				// marked saved.
				LOGGER.error("Storing the key images of " + study + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
			// Copying each modified frame's marks into its saved set makes getModifiedTypes empty
			// until the next change.
			for (IFrameObjectData frame : manager.getFrames(frame -> frame.getKeyImageInfo().isModified())) {
				frame.getKeyImageInfo().setSaved();
			}
			return true;
		}
	}
}
