/*
 * Gathers unsaved work for a set of patients and studies, saves it, and returns whether the caller
 * may go on closing or unsubscribing that data. The kinds of work are secondary captures, markups
 * and presentation states, key images, data from pluggable collectors, and sessions. Collected
 * items are split by their configured action: AUTO_SAVE items are saved without a dialog, while
 * ASK_USER items go through a selection dialog unless the call is silent. Failures from both paths
 * are pooled and shown in a failure dialog. Store handlers from every item that runs a save
 * accumulate in one shared list, which getStoreHandlers exposes.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.keyimages.SaveKeyImagesItemFactory;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateUnsavedItem;
import com.renvorio.pacs.impaxee.presentationstate.TemporaryPresentationStateUnsavedItemFactory;
import com.renvorio.pacs.impaxee.save.IPatientStudyFilter;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMapContainer;
import com.renvorio.pacs.impaxee.save.UnsavedDataAction;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.save.collector.IUnsavedDataCollector;
import com.renvorio.pacs.impaxee.save.collector.UnsavedDataCollectorFactory;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ExternalPresentationStateInfo;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.SecondaryCaptureUnsavedItem;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.util.StorageLicense;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.menu.KeyImageModificationAction;
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class UnsavedDataManager {

	
	private static final ALogger LOGGER = ALogger.getLogger(UnsavedDataManager.class);
	/**
	 * Plugins whose displays are checked for unsaved markups. A display with no plugin at all is
	 * also checked.
	 */
	private static final EnumSet<PluginName> PLUGINS_SUPPORTED_MARKUPS_STORAGE =
		EnumSet.of(PluginName.DEFAULT, PluginName.MAMMO2);

	/**
	 * Gates presentation state collection: if this action is unavailable, no markups or temporary
	 * presentation states are collected.
	 */
	private static final PAction STORE_PS_ACTION = PActionRegistry.getAction("STORE_PRESENTATION_STATE"); //$NON-NLS-1$
	/**
	 * Types saved by saveUnsavedReplacementDataAutomaticallyIfNotDiscarded. Key images are
	 * collected directly, while other types in this set come only from collectors whose getType is
	 * in the set.
	 */
	private static final Set<UnsavedDataTypes> REPLACEMENT_DATA_TYPES =
		EnumSet.of(UnsavedDataTypes.KeyImages, UnsavedDataTypes.Registrations);

	/**
	 * Filled by both auto-save and the dialog path, and nothing here clears it, so handlers from
	 * earlier calls on the same instance stay in the list.
	 */
	private final List<IStoreHandler> storeHandlers = new ArrayList<>();


	/**
	 * Pops up a dialog to save open unsaved data.<br>
	 * Automatic saving might also be possible, depending on the action of the unsaved data type.<br>
	 * The dialog may not even pop up, when auto-save is active for all unsaved data.
	 *
	 * @param parent
	 *            the parent JFrame
	 * @param patientRepresentations
	 *            the patients which are unsubscribed and contain unsaved data
	 * @param studies
	 *            the studies potentially to be closed
	 * @return {@code true}, if data may be unsubscribed safely. <br>
	 *         {@code false}, if this action should be aborted.
	 */
	public boolean manageSave(
			JFrame parent,
			Set<IPatientRepresentation> patientRepresentations,
			Collection<IStudyData> studies) {
		// Passes isSilent false, so ASK_USER items can still open the dialog.
		return manageSave(parent, patientRepresentations, studies, false);
	}

	/**
	 * Pops up a dialog to save open unsaved data.<br>
	 * Automatic saving might also be possible, depending on the action of the unsaved data type.<br>
	 * The dialog may not even pop up, when auto-save is active for all unsaved data.
	 *
	 * @param parent
	 *            the parent JFrame
	 * @param patientRepresentations
	 *            the patients which are unsubscribed and contain unsaved data
	 * @param studies
	 *            the studies potentially to be closed
	 * @param isSilent
	 * 	          if {@code true}, the save dialog is not shown
	 * @return {@code true}, if data may be unsubscribed safely. <br>
	 *         {@code false}, if this action should be aborted.
	 */
	public boolean manageSave(
		JFrame parent,
		Set<IPatientRepresentation> patientRepresentations,
		Collection<IStudyData> studies,
		boolean isSilent) {
		
		// If every type discards its unsaved data, nothing is collected, no filter is built and
		// closing is always allowed.
		if (isAllUnsavedDataDiscarded()) {
			return true;
		}
		IPatientStudyFilter filter = new PatientStudyFilter(patientRepresentations, studies);
	
		// The lambda cannot assign a local variable, so the result is passed back through this
		// mutable holder.
		final ResultHolder result = new ResultHolder();
	
		// The result is read right after this call. If the lambda had not run by then, the
		// holder's default false would be returned and the close would be aborted.
		EventUtil.invokeSynchronous(() -> {
			result.setSuccessful(
				manageSave(parent, filter, isSilent));
		});
		return result.isSuccessful();
	}

	/**
	 * Mutable boolean box that carries the private manageSave result out of the lambda.
	 */
	private static class ResultHolder {
		private boolean isSuccessful;

		void setSuccessful(boolean isSuccessful) {
			this.isSuccessful = isSuccessful;
		}

		boolean isSuccessful() {
			return isSuccessful;
		}
	}

	/**
	 * Collects the filtered unsaved data, saves it along two paths, and turns the dialog results
	 * into one yes-or-no answer.
	 */
	private boolean manageSave(
			JFrame parent,
			IPatientStudyFilter filter,
			boolean isSilent) {
			IUnsavedDataMapContainer unsavedData = collectUnsavedData(filter);
	
			if (unsavedData.isEmpty()) {
				return true;
			}
	
			Collection<IFrameObjectData> unsavedKeyImagesForConference =
				collectUnsavedKeyImages(filter, KeyImageType.ForConference);
			IUnsavedDataMap autoSaveData = unsavedData.getUnsavedData(UnsavedDataAction.AUTO_SAVE);
			IUnsavedDataMap userSaveData = unsavedData.getUnsavedData(UnsavedDataAction.ASK_USER);
	
			List<UnsavedDataElement> unstorableItems = new ArrayList<>();
			UnsavedDataDialogResult result;
	
			// The save order depends on the session action. When sessions are auto-saved, the
			// dialog for ASK_USER items comes first and the automatic save follows; otherwise the
			// automatic save runs first. In both orders, failures from both paths go into one
			// list.
			if (UnsavedDataTypes.Sessions.getAction() == UnsavedDataAction.AUTO_SAVE) {
				// sessions are auto-saved: ask the user first, then save automatically
				result = saveWithUserConfirmation(parent, userSaveData, isSilent);
				unstorableItems.addAll(result.getFailedItems());
				unstorableItems.addAll(saveAutomatically(parent, autoSaveData));
	
			} else {
				unstorableItems.addAll(saveAutomatically(parent, autoSaveData));
				result = saveWithUserConfirmation(parent, userSaveData, isSilent);
				unstorableItems.addAll(result.getFailedItems());
			}
	
			int dialogResult = result.getDialogResult();
			// Cancel aborts at once. Anything already auto-saved stays saved, and the failure
			// dialog is not shown.
			if (dialogResult == JOptionPane.CANCEL_OPTION) {
				return false;
			}
	
			if (!unstorableItems.isEmpty()) {
				SaveFailedDialog saveFailedDialog = new SaveFailedDialog(unstorableItems);
				// Answering NO in the failure dialog counts as a cancel, so the method returns
				// false.
				if (saveFailedDialog.getDialogResult() == JOptionPane.NO_OPTION) {
					dialogResult = JOptionPane.CANCEL_OPTION;
				}
			}
	
			// Only YES allows the close. Any other dialog result gives false. A silent call or an
			// empty ASK_USER map counts as YES.
			boolean ok = dialogResult == JOptionPane.YES_OPTION;
	
			// The conference key images are added to worklists only when the user confirmed with
			// YES and none of the collected images is still modified for that type after saving.
			if (ok && !unsavedKeyImagesForConference.isEmpty()
					&& unsavedKeyImagesSaved(unsavedKeyImagesForConference, KeyImageType.ForConference)) {
				// Example: three conference images were modified on entry. If all three no longer
				// report the ForConference modification after saving, all three are added to
				// worklists. If even one still does, none are added.
				KeyImageModificationAction.addToWorklists(unsavedKeyImagesForConference);
			}
	
			return ok;
	}

	private List<UnsavedDataElement> saveAutomatically(JFrame parent, IUnsavedDataMap autoSaveData) {
		// A null or empty map yields no failures and triggers no saves.
		if (autoSaveData == null || autoSaveData.isEmpty()) {
			return Collections.emptyList();
		}
		return saveUnsavedData(autoSaveData);
	}

	private UnsavedDataDialogResult saveWithUserConfirmation(JFrame parent, IUnsavedDataMap userSaveData, boolean isSilent) {
		// In silent mode, ASK_USER items are neither shown nor saved, yet the result is YES with
		// no failures.
		if (isSilent || userSaveData.isEmpty()) {
			return new UnsavedDataDialogResult(Collections.emptyList(), JOptionPane.YES_OPTION);
		}
		return displaySaveDialog(parent, userSaveData);
	}

	private boolean isAllUnsavedDataDiscarded() {
		return isAllUnsavedDataDiscarded(UnsavedDataTypes.values());
	}

	/**
	 * Returns true for an empty type array, because no type disproves it.
	 */
	private boolean isAllUnsavedDataDiscarded(UnsavedDataTypes... types) {
		for (UnsavedDataTypes type : types) {
			if (! type.isUnsavedDataDiscarded()) {
				return false;
			}
		}
		return true;
	}

	private boolean isUnsavedSecondaryCapturesDiscarded() {
		return isAllUnsavedDataDiscarded(UnsavedDataTypes.getSecondaryCaptureTypes());
	}

	/**
	 * Popup dialog with list of all unsaved data. User can select items to be
	 * saved.
	 *
	 * @return the failed items and the result of the dialog
	 */
	private UnsavedDataDialogResult displaySaveDialog(JFrame parent, IUnsavedDataMap unsavedData) {
		// The dialog's selected, failed and result values are read only after showSelectionMessage
		// returns.
		UnsavedDataDialog dialog = new UnsavedDataDialog(parent, unsavedData);
		Message.showSelectionMessage(dialog);

		for (UnsavedDataElement unsavedDataElement : dialog.getSelectedItems()) {
			// Only items the user selected contribute store handlers; a null list from an item is
			// skipped.
			List<IStoreHandler> toAdd = unsavedDataElement.getSaveItem().getStoreHandlers();
			if (toAdd != null) {
				this.storeHandlers.addAll(toAdd);
			}
		}
		return new UnsavedDataDialogResult(dialog.getFailedItems(), dialog.getDialogResult());
	}

	private static class UnsavedDataDialogResult {
		private List<UnsavedDataElement> failedItems;

		private int dialogResult;

		public UnsavedDataDialogResult(List<UnsavedDataElement> failedItems,
				int dialogResult) {
			super();
			this.failedItems = failedItems;
			this.dialogResult = dialogResult;
		}

		List<UnsavedDataElement> getFailedItems() {
			return failedItems;
		}

		int getDialogResult() {
			return dialogResult;
		}
	}

	/**
	 * Each built-in source is skipped when its type discards unsaved data. The pluggable
	 * collectors are called on every run, with no discard check here. Sessions are collected last.
	 */
	private IUnsavedDataMapContainer collectUnsavedData(IPatientStudyFilter filter) {
		IUnsavedDataMapContainer map = new UnsavedDataMapContainer();
		if(!isUnsavedSecondaryCapturesDiscarded()) {
			collectUnsavedSC(filter, map);
		}
		if(!UnsavedDataTypes.Markups.isUnsavedDataDiscarded()) {
			collectUnsavedPresentationStates(filter, map);
		}
		if(!UnsavedDataTypes.KeyImages.isUnsavedDataDiscarded()) {
			collectUnsavedKeyImages(filter, map);
		}
		for(IUnsavedDataCollector collector : UnsavedDataCollectorFactory.getInstance().getUnsavedDataCollectors()) {
			collector.collectUnsavedData(filter, map);
		}
		if(!UnsavedDataTypes.Sessions.isUnsavedDataDiscarded()) {
			collectUnsavedSessions(filter, map);
		}
		return map;
	}

	private void collectUnsavedSessions(IPatientStudyFilter filter, IUnsavedDataMapContainer map) {
		// Without this permission, no sessions are collected at all.
		if (! Permissions.getInstance().isAllowed("ImageArea/AllowedToCreateAndSaveSessions")) { //$NON-NLS-1$
			return;
		}
		
		if (filter.isEmpty()) {
			return;
		}
	
		for(IPatientRepresentation patRep : filter.getPatients()) {
			int hangingCount = patRep.countHangings();
			for (int i = 0; i < hangingCount; i++) {
				
				IHanging hanging = patRep.getHanging(i);
				if(hanging instanceof IHangingSession) {
					IHangingSession session = (IHangingSession)hanging;
					if (! session.isSaved()) {
						// An unsaved session is listed only if its hanging's base study belongs to
						// a study group matched by the filter.
						if (filter.isMatchingStudyGroup(hanging.getStudyContainer().getBaseStudy())) {
							map.put(patRep, new UnsavedDataElement(session, patRep));
						}
					}
				}			
			}
		}
	}

	private void collectUnsavedSC(IPatientStudyFilter filter, IUnsavedDataMapContainer map) {
		// Without the secondary capture storage license, nothing is collected and no error is
		// logged.
		if(StorageLicense.canStoreSC()) {
			for (IStudyData st : filter.getStudies()) {
				// Each study has its own try block, so an exception skips the rest of that study's
				// series. Items already put for that study are kept, and the other studies are
				// still processed.
				try {
					IPatientRepresentation pr = DataManager.getInstance()
						.getPatientRepresentation(st.getParent().getKey());
					List<ISeriesData> allSeries = st.getSeries();
					for (ISeriesData sd : allSeries) {
						if (! sd.isSecondaryCaptureSaved()) {
							// The series' own capture type selects the enum value, so discarding
							// is checked per capture type as well as by the pre-check in
							// collectUnsavedData.
							UnsavedDataTypes type =
								UnsavedDataTypes.valueOf(sd.getSecondaryCaptureType());
							if(type != null && ! type.isUnsavedDataDiscarded()) {
								map.put(pr, createSecondaryCaptureUnsavedItem(sd, pr));
							}
						}
					}
				} catch(Exception e) {
					LOGGER.error("Could not gather unsaved SC", e);
				}
			}
		}
	}

	/**
	 * Automatically saves unsaved key images and the other unsaved
	 * replacement data types (key images, registrations), unless all of
	 * them are discarded.
	 *
	 * @return {@code true}, if nothing failed to be saved
	 */
	public boolean saveUnsavedReplacementDataAutomaticallyIfNotDiscarded(
		JFrame parent, Set<IPatientRepresentation> patients, IStudyData study) {
		// When both replacement types discard their data, nothing is collected and the call
		// reports success.
		if (REPLACEMENT_DATA_TYPES
			.stream()
			.allMatch(UnsavedDataTypes::isUnsavedDataDiscarded)) {
			return true;
		}
		IUnsavedDataMapContainer map = new UnsavedDataMapContainer();
		PatientStudyFilter filter =
				new PatientStudyFilter(patients, study == null ? null :
					Collections.singletonList(study));
		if(! UnsavedDataTypes.KeyImages.isUnsavedDataDiscarded()) {
			collectUnsavedKeyImages(filter, map);
		}
		for(IUnsavedDataCollector collector : UnsavedDataCollectorFactory.getInstance().getUnsavedDataCollectors()) {
			if (REPLACEMENT_DATA_TYPES.contains(collector.getType())) {
				collector.collectUnsavedData(filter, map);
			}
		}
		List<UnsavedDataElement> saveItems = new ArrayList<>();
		saveItems.addAll(saveAutomatically(parent, map.getUnsavedData(UnsavedDataAction.AUTO_SAVE)));
		// ASK_USER items are saved here too, with no dialog. The method returns true only if no
		// item in either map failed.
		saveItems.addAll(saveAutomatically(parent, map.getUnsavedData(UnsavedDataAction.ASK_USER)));
		return saveItems.isEmpty();
	}

	/**
	 * Adds one save element per study that reports any modified key image type. Images are not
	 * listed one by one.
	 */
	private void collectUnsavedKeyImages(
			IPatientStudyFilter filter, IUnsavedDataMapContainer map) {
		if (filter.isEmpty()) {
			return;
		}
		for(IStudyData sd : filter.getStudies()) {
			KeyImageType[] unsavedTypes = sd.getKeyImageManager().getModifiedTypes();
			if(unsavedTypes != null && unsavedTypes.length > 0) {
				IPatientRepresentation pr = DataManager.getInstance()
					.getPatientRepresentation(sd.getParent().getKey());
				map.put(pr, new UnsavedDataElement(new SaveKeyImagesItemFactory(sd), pr));
			}
		}
	}

	/**
	 * Returns single images instead of study-level elements; this list decides the later worklist
	 * step in manageSave.
	 */
	private List<IFrameObjectData> collectUnsavedKeyImages(IPatientStudyFilter filter, KeyImageType type)  {
		if (UnsavedDataTypes.KeyImages.isUnsavedDataDiscarded() || filter.isEmpty()) {
			return Collections.emptyList();
		}
	
		List<IFrameObjectData> data = new ArrayList<>();
		for(IStudyData sd : filter.getStudies()) {
			KeyImageManager keyManager = sd.getKeyImageManager();
			KeyImageType[] unsavedTypes = keyManager.getModifiedTypes();
			// A study qualifies only if its manager lists the requested type as modified. After
			// that, each image is tested with isModified() without a type, so an image modified
			// for any type is included.
			if(unsavedTypes != null && Arrays.asList(unsavedTypes).contains(type)) {
				List<IFrameObjectData> list = keyManager.getKeyImages(type);
				if(list != null) {
					for (IFrameObjectData image : list) {
						if (image.getKeyImageInfo().isModified()) {
							data.add(image);
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Returns true for null or empty data. With a type, an image that is still modified for that
	 * type counts as unsaved. Without a type, any modified image counts as unsaved.
	 */
	private boolean unsavedKeyImagesSaved(Collection<IFrameObjectData> data, KeyImageType type) {
		if(data != null) {
			for(IFrameObjectData d : data) {
				if(type != null) {
					if(d.getKeyImageInfo().isModified(type)) {
						return false;
					}
				} else {
					if(d.getKeyImageInfo().isModified()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private UnsavedDataElement createSecondaryCaptureUnsavedItem(ISeriesData sd, IPatientRepresentation pr) {
		return new UnsavedDataElement(new SecondaryCaptureUnsavedItem(sd), pr);
	}

	private void collectUnsavedPresentationStates(
			IPatientStudyFilter filter, IUnsavedDataMapContainer map) {
		
		if (! STORE_PS_ACTION.isAvailable()) {
			return;
		}
		
		if (filter.isEmpty()) {
			return;
		}
	
		Set<Integer> collectedDisplays = new HashSet<>();
	
		// Screen and display indexes are passed to PresentationStateUnsavedItem, so they must
		// match the positions in these lists.
		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
	
		for (int screenId = 0; screenId < screens.size(); screenId++) {
			VisScreen2 screen = screens.get(screenId);
			List<VisDisplay2> displays = screen.getDisplays();
	
			for (int displayId = 0; displayId < displays.size(); displayId++) {
				VisDisplay2 display = displays.get(displayId);
				IPatientRepresentation patient = display.getData().getPatientRepresentation();
				
				if (filter.isMatchingPatient(patient)) {
					
					IPlugin plugin = display.getData().getPlugin();
					// A display is listed if its plugin supports markup storage and at least one
					// view of a matching study has unsaved markups.
					if ((plugin == null || PLUGINS_SUPPORTED_MARKUPS_STORAGE.contains(plugin.getPluginName()))
							&& existUnsavedMarkups(display, filter)) {
						
						map.put(
							patient,
							new UnsavedDataElement(
									new PresentationStateUnsavedItem(display, screenId, displayId),
								patient));
						
						// Remembering the display set keeps the second loop from also listing a
						// temporary presentation state for a display already listed here.
						collectedDisplays.add(display.getData().getDisplaySetID());
					}
				}
			}
		}
	
		for(IStudyData studyData : filter.getStudies()) {
			// Each temporary presentation state gets the next series number after the study's
			// highest. Example: highest is 5 and two states qualify, so they get 6 and 7.
			int maxSeriesNumber = getMaxSeriesNumber(studyData);
			IPatientRepresentation studyPatientRep = DataManager.getInstance()
					.getPatientRepresentation(studyData.getParent().getKey());
	
			FramePresentationStateProviderContainer pspc =
							studyData.getFramePresentationStateProviderContainer();
	
			List<IPresentationStateInfo> psgs = pspc.getAllPresentationStateInfos();
			for (IPresentationStateInfo psInfo : psgs) {
				if (psInfo.isTemporary() && psInfo.containsUnsavedGraphicAnnotations()) {
					if(! collectedDisplays.contains(
						((ExternalPresentationStateInfo)psInfo).getDisplaySetID())) {
						Attributes dicomData = psInfo.getDataset();
						maxSeriesNumber++;
						// The number is written with VR IS into the dataset returned by
						// getDataset, before the item factory is built from it.
						dicomData.setInt(Tag.SeriesNumber, VR.IS, maxSeriesNumber);
						map.put(studyPatientRep, new UnsavedDataElement(
								new TemporaryPresentationStateUnsavedItemFactory(studyData, dicomData),
								studyPatientRep));
					}
				}
			}
		}
	}

	private int getMaxSeriesNumber(IStudyData studyData) {
		int max = 0;
		for(ISeriesData series : studyData.getSeries()) {
			// A series without a SeriesNumber counts as 0. A study with no series, or only such
			// series, returns 0, so numbering starts at 1.
			int number = series.getDicomObject().getInt(Tag.SeriesNumber, 0);
			if(number > max) {
				max = number;
			}
		}
		return max;
	}

	/**
	 * Returns true at the first view of a matching study that either has a removed PO or has an
	 * overlay flagged as an unsaved ROI. Null vis entries and vis entries without a view are
	 * skipped.
	 */
	private boolean existUnsavedMarkups(VisDisplay2 display, IPatientStudyFilter filter) {
		for (VisData visData : display.getVis()) {
			if(visData != null && visData.getView() != null) {
				if (filter.isMatchingStudy(visData.getStudyData())) {
					View view = visData.getView();
					
					if(view.hasRemovedPO()) {
						return true;
					}
					
					for (Overlay o : view.getOverlays()) {
						if (o.isUnsavedROI()) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Saves all unsaved data from list
	 *
	 * @param map
	 *            map of unsaved data
	 * @return unsuccessful list items
	 */
	private List<UnsavedDataElement> saveUnsavedData(IUnsavedDataMap map) {
		if (map == null || map.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<UnsavedDataElement> unstorableItems = new ArrayList<>();
		
		// Items are saved in the map's sorted order. An element with no save item is skipped and
		// counts neither as saved nor as failed.
		for (UnsavedDataElement unsavedData : map.getAllSortedUnsavedData()) {
			ISaveItem saveItem = unsavedData.getSaveItem();
			if (saveItem != null) {
				LOGGER.debug("Auto-saving {}", unsavedData);
				if (!saveItem.save(true)) {
					unstorableItems.add(unsavedData);
				}
				// Store handlers are added even when save(true) returned false.
				List<IStoreHandler> toAdd = saveItem.getStoreHandlers();
				if (toAdd != null) {
					this.storeHandlers.addAll(toAdd);
				}
			}
		}
		
		return unstorableItems;
	}

	/**
	 * Returns the live list, so callers see later additions and their own changes go into the
	 * shared list.
	 */
	public List<IStoreHandler> getStoreHandlers() {
		return storeHandlers;
	}

}
