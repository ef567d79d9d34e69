/*
 * Decides whether a patient's or study's unsaved viewer data must be saved before it is released,
 * and saves it according to the configured save mode. The data covers hanging sessions, secondary
 * captures, presentation-state markups, key images and whatever registered collectors add.
 * manageSave reads the mode, then collectUnsavedData gathers matching items into a
 * PatientsUnsavedDataMapping. Those items are then saved silently by saveHangings or offered in
 * UnsavedDataDialog. Store handlers of handled items build up in storeHandlers across calls.
 * Afterwards, conference key images that were modified before saving and no longer are can be
 * added to worklists chosen by the user.
 */
package com.renvorio.pacs.impaxee.hanging.gui;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.fetcher.IStore;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.HangingSaveFlags;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.model.PatientsUnsavedDataMapping;
import com.renvorio.pacs.impaxee.keyimages.KeyImageInfo;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.keyimages.SaveKeyImagesItemFactory;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateUnsavedItem;
import com.renvorio.pacs.impaxee.presentationstate.TemporaryPresentationStateUnsavedItemFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.sessions.gui.WorklistChooser;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IPatientData;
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
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Class for managing and displaying unsaved data
 */
public class UnsavedHangingsManager {
	private static final ALogger log = ALogger.getLogger(UnsavedHangingsManager.class);

	/**
	 * Only displays run by these plugins, or by no plugin at all, are checked for unsaved markups.
	 */
	private static final EnumSet<PluginName> PLUGINS_SUPPORTED_MARKUPS_STORAGE =
			EnumSet.of(PluginName.DEFAULT, PluginName.MAMMO2);
	/**
	 * Presentation-state collection is skipped entirely while this action is unavailable.
	 */
	private static final PAction STORE_PS_ACTION = PActionRegistry.getAction("STORE_PRESENTATION_STATE");

	/**
	 * Holds the most recent dialog; each call of displaySaveDialog replaces it.
	 */
	private UnsavedDataDialog dialog;
	/**
	 * Grows with the handlers of every item handled by saveHangings or the dialog and is never
	 * cleared in this class, so it spans several manageSave calls.
	 */
	private final List<IStoreHandler> storeHandlers = new ArrayList<IStoreHandler>();

	/**
	 * Same as {@link #manageSave(JFrame, IPatientRepresentation, IStudyData, boolean)} with
	 * <code>saveWithoutDialog</code> set to <code>false</code>.
	 */
	public boolean manageSave(final JFrame parent,
			final IPatientRepresentation patientRepresentation,
			final IStudyData study) {
		return manageSave(parent, patientRepresentation, study, false);
	}
	
	/**
	 * Checks if there are any unsaved data and manages appropriate saving, depending on the system settings.
	 * If <code>saveWithoutDialog</code> is <code>true</code> no dialog is displayed. Otherwise a dialog will be shown
	 * if the automatic saving option is not set or automatic saving is not possible. 
	 * 
	 * @param parent The parent component for the dialog.
	 * @param patientRepresentation Can be <code>null</code>. If it's set only unsaved data of this patient are being saved/displayed. 
	 * @param study Can be <code>null</code> If it's set only unsaved data of this study a being saved/displayed. It makes only sense if also a <code>patientRepresentation</code> is set.
	 * @param saveWithoutDialog If <code>true</code> no dialog is displayed; with automatic saving the data is saved directly.
	 * @return <code>false</code> if the dialog was cancelled or automatic saving failed, otherwise <code>true</code>
	 */
	public boolean manageSave(final JFrame parent,
			final IPatientRepresentation patientRepresentation, 
			final IStudyData study,
			final boolean saveWithoutDialog) {
		// If the configured mode is none of the three values checked below, this stays false and
		// manageSave reports failure once unsaved data exists.
		boolean result = false;

		long saveUnsavedDataOnRemovePatient = Config.impaxee.jvision.MAIN.saveUnsavedDataOnRemovePatient.get();
		// SAVE_NEVER returns before anything is collected, so nothing is saved and the caller may
		// go on.
		if(saveUnsavedDataOnRemovePatient == HangingSaveFlags.SAVE_NEVER)
			return true;

		PatientsUnsavedDataMapping patientsUnsavedDataMapping = collectUnsavedData(parent, patientRepresentation, study);
		// Null means no collector found anything.
		if(patientsUnsavedDataMapping == null)
			return true;
		
		// Taken before saving so that the check after saving can tell whether these images went
		// from modified to saved; it is empty when key-image saving is switched off.
		Collection<IFrameObjectData> unsavedKeyImages = collectUnsavedKeyImages(patientRepresentation, study, KeyImageType.ForConference);

		if(saveUnsavedDataOnRemovePatient == HangingSaveFlags.SAVE_SILENT) { // auto save
			if(!saveWithoutDialog) {
				// One item that cannot be saved sends the whole set to the dialog after a warning,
				// rather than saving part of it silently.
				if(checkAllDataSaveable(patientsUnsavedDataMapping)) {
					result = saveHangings(patientsUnsavedDataMapping);
				}
				else {
					Message.warning(Messages.getString("UnsavedHangingsManager.SaveUnsavedItems"), //$NON-NLS-1$
							Messages.getString("UnsavedHangingsManager.AutoSaveNotPossible")); //$NON-NLS-1$
					result = displaySaveDialog(parent, patientsUnsavedDataMapping);
				}
			}
			else
				result = saveHangings(patientsUnsavedDataMapping);
		}
		else if(saveUnsavedDataOnRemovePatient == HangingSaveFlags.SAVE_ASK) { // user can select 
			// In ask mode with saveWithoutDialog set, nothing is saved but true is returned.
			result = saveWithoutDialog ? true : displaySaveDialog(parent, patientsUnsavedDataMapping);
		}

		// Worklists are offered only after a successful save path and only if no snapshot image
		// still reports a ForConference modification.
		if (result && !unsavedKeyImages.isEmpty() && unsavedKeyImagesSaved(unsavedKeyImages, KeyImageType.ForConference)) {
			addToWorklists(unsavedKeyImages);
		}

		return result;
	}

	/**
	 * Appends the store handlers of every save item the dialog reports, whatever the user chose,
	 * and returns true for any dialog result other than cancel.
	 */
	private boolean displaySaveDialog(JFrame parent, PatientsUnsavedDataMapping patientsUnsavedDataMapping) {
		dialog = new UnsavedDataDialog(parent, patientsUnsavedDataMapping);
		dialog.setVisible(true);
		for (ISaveItem item : dialog.getSaveItems()) {
			List<IStoreHandler> handlers = item.getStoreHandlers();
			if (handlers != null) {
				storeHandlers.addAll(handlers);
			}
		}
		// 2 means the dialog was cancelled
		return dialog.getDialogResult() != JOptionPane.CANCEL_OPTION;
	}
	
	/**
	 * Stops at the first element whose save item is not saveable; an empty collection yields true.
	 */
	private boolean checkAllDataSaveable(PatientsUnsavedDataMapping patientsUnsavedDataMapping) {
		Collection<UnsavedDataElement> allUnsavedData = patientsUnsavedDataMapping.getAllUnsavedData();
		Iterator<UnsavedDataElement> iterator = allUnsavedData.iterator();
		while (iterator.hasNext()) {
			UnsavedDataElement element = iterator.next();
			if(!element.getSaveItem().isSaveable())
				return false;
		}
		return true;
	}

	/**
	 * Each built-in collection runs only when its config switch is on, while every collector from
	 * UnsavedDataCollectorFactory always runs; an empty result is returned as null.
	 */
	private PatientsUnsavedDataMapping collectUnsavedData(JFrame parent,
			final IPatientRepresentation patientRepresentation, 
			final IStudyData study) {
		PatientsUnsavedDataMapping patientsUnsavedDataMapping = new PatientsUnsavedDataMapping();

		if(Config.impaxee.jvision.MAIN.saveUnsavedSession.get()) {
			collectUnsavedSessions(patientRepresentation, study, patientsUnsavedDataMapping);
		}
		if(Config.impaxee.jvision.MAIN.saveUnsavedSecondaryCaptures.get()) {
			collectUnsavedSC(patientRepresentation, study, patientsUnsavedDataMapping);
		}
		if (Config.impaxee.jvision.MAIN.saveUnsavedMarkups.get()) {
			collectUnsavedPresentationStates(patientRepresentation, study, patientsUnsavedDataMapping);
		}
		if (Config.impaxee.jvision.MAIN.saveUnsavedKeyImages.get()) {
			collectUnsavedKeyImages(patientRepresentation, study, patientsUnsavedDataMapping);
		}

		Collection<IUnsavedDataCollector> unsavedDataCollectors =
				UnsavedDataCollectorFactory.getInstance().getUnsavedDataCollectors();
		for (IUnsavedDataCollector collector : unsavedDataCollectors) {
			collector.collectUnsavedData(patientRepresentation, study, patientsUnsavedDataMapping);
		}
		
		if( patientsUnsavedDataMapping.size() > 0 ) {
			return patientsUnsavedDataMapping;
		}
		
		return null;
	}

	/**
	 * A null patient means all patients and a null study means all of a patient's hangings; both
	 * filters compare by identity, not equals.
	 */
	private void collectUnsavedSessions(final IPatientRepresentation patientRepresentation, 
			final IStudyData study,
			PatientsUnsavedDataMapping patientsUnsavedDataMapping) {
		Map<IPatientRepresentation, List<IHanging>> patientToHangingsMap = DataManager.getInstance().getUnsavedHangings();
		if(patientToHangingsMap == null) {
			return;
		}

		Set<IPatientRepresentation> patientRepresentations = patientToHangingsMap.keySet();
		for (IPatientRepresentation tmpPatientRepresentation : patientRepresentations) {
			if(patientRepresentation == null || tmpPatientRepresentation == patientRepresentation) {
				List<IHanging> tmpHangings = patientToHangingsMap.get(tmpPatientRepresentation);
				for(IHanging tmpHanging : tmpHangings) {
					// A hanging matches only if its container's base study is the very same object
					// as the given study.
					if(study == null || tmpHanging.getStudyContainer().getBaseStudy() == study) {
						UnsavedDataElement unsavedItem = new UnsavedSelectableDataElement(tmpHanging, tmpPatientRepresentation);
						patientsUnsavedDataMapping.put(tmpPatientRepresentation, unsavedItem);
					}
				}
			}
		}
	}

	/**
	 * Adds one element per series that is neither a saved nor a live secondary capture, only while
	 * the storage license allows storing secondary captures.
	 */
	private void collectUnsavedSC(IPatientRepresentation patientRepresentation, IStudyData study,
			PatientsUnsavedDataMapping patientsUnsavedDataMapping) {
		boolean storeSCIsAllowed = StorageLicense.canStoreSC();
		if(storeSCIsAllowed) {
			Collection<IStudyData> studies = getLoadedStudies(patientRepresentation, study);
			for (IStudyData tmpStudy : studies) {
				// The patient is looked up from each study's parent key, so with a null filter
				// every item lands under its own patient.
				IPatientRepresentation tmpPatientRepresentation = DataManager.getInstance().getPatientRepresentation(tmpStudy.getParent().getKey());
				Collection<ISeriesData> series = tmpStudy.getSeries();
				for (ISeriesData tmpSeries : series) {
					if(!tmpSeries.isSecondaryCaptureSaved() && !tmpSeries.isSetLiveSecondaryCapture()) {
						UnsavedDataElement unsavedDataElement = createSecondaryCaptureUnsavedItem(tmpSeries, tmpPatientRepresentation);
						patientsUnsavedDataMapping.put(tmpPatientRepresentation, unsavedDataElement);						
					}
				}
			}
		}
	}

	/**
	 * Adds one key-image save item per study that has any modified key-image type, whatever the
	 * type.
	 */
	private void collectUnsavedKeyImages(IPatientRepresentation patientRepresentation, IStudyData study,
			PatientsUnsavedDataMapping patientsUnsavedDataMapping) {
		
		Collection<IStudyData> studies = getLoadedStudies(patientRepresentation, study);
		if(studies != null) {
			for (IStudyData tmpStudy : studies) {
				KeyImageType[] unsavedKeyImageTypes = KeyImageManager.getInstance().getModifiedTypesOfStudy(tmpStudy);
				if (unsavedKeyImageTypes != null && unsavedKeyImageTypes.length > 0) {
					IPatientRepresentation tmpPatientRepresentation = DataManager.getInstance().getPatientRepresentation(tmpStudy.getParent().getKey());
					UnsavedDataElement unsavedDataElement = new UnsavedSelectableDataElement(
							new SaveKeyImagesItemFactory(tmpStudy), tmpPatientRepresentation);
					patientsUnsavedDataMapping.put(tmpPatientRepresentation, unsavedDataElement);
				}
			}
		}
	}

	/**
	 * Returns the modified key images of one type, searching only studies whose modified types
	 * include that type (matched with equals); it is empty when key-image saving is off.
	 */
	private List<IFrameObjectData> collectUnsavedKeyImages(IPatientRepresentation patientRepresentation, IStudyData study,
			KeyImageType type) {
		if (Config.impaxee.jvision.MAIN.saveUnsavedKeyImages.get()) {
			Collection<IStudyData> studies = getLoadedStudies(patientRepresentation, study);
			if (studies != null) {
				List<IFrameObjectData> unsavedKeyImages = new ArrayList<IFrameObjectData>();
				KeyImageManager manager = KeyImageManager.getInstance();
				for (IStudyData tmpStudy : studies) {
					KeyImageType[] unsavedKeyImageTypes = manager.getModifiedTypesOfStudy(tmpStudy);
					if (unsavedKeyImageTypes != null && Arrays.asList(unsavedKeyImageTypes).contains(type)) {
						List<IFrameObjectData> keyImages = manager.getKeyImagesOfStudy(tmpStudy, type);
						if (keyImages != null) {
							for (IFrameObjectData keyImage : keyImages) {
								if (manager.isModified(keyImage)) {
									unsavedKeyImages.add(keyImage);
								}
							}
						}
					}
				}
				return unsavedKeyImages;
			}
		}

		return Collections.emptyList();
	}

	/**
	 * True when none of the given images is still modified; with a type, only that type's flag in
	 * KeyImageInfo counts, and an image without info counts as saved. A null type uses the overall
	 * modified flag, and null or empty input gives true.
	 */
	private boolean unsavedKeyImagesSaved(Collection<IFrameObjectData> keyImages, KeyImageType type) {
		KeyImageManager manager = KeyImageManager.getInstance();
		if (keyImages != null) {
			for (IFrameObjectData keyImage : keyImages) {
				if (type != null) {
					KeyImageInfo info = manager.getKeyInfo(keyImage);
					if (info != null && info.isModified(type)) {
						return false;
					}
				} else {
					if (manager.isModified(keyImage)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Asks the user for worklist contexts and runs the ADD_TO_WORKLIST perform with the images;
	 * any exception raised here is logged and not passed on.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addToWorklists(Collection<IFrameObjectData> data) {
		if(data == null || data.isEmpty())
			return;

		try {
			IStore dataStore = DataManager.getInstance().getDataStore();
			final ArrayList worklistContexts = new ArrayList(dataStore.getAvailableWorklistContexts());

			WorklistChooser chooser = new WorklistChooser(JVision2.getMainFrame(), worklistContexts,  null);
			// The chooser result is compared to the text OK_OPTION; any other result ends without
			// action.
			if( "OK_OPTION".equals(chooser.getDialogResult()) ) {
				final Collection worklists = chooser.getSelectedWorklistContexts();
				if(worklists == null || worklists.isEmpty())
					return;
				final IPerform perform = DataManager.getInstance().getDataPerform("ADD_TO_WORKLIST");
				// Without a registered ADD_TO_WORKLIST perform, the chosen worklists are ignored.
				if( perform != null ) {
					// The perform is handed to EventUtil.invokeNotOnEDT, so it runs away from the
					// Swing event thread.
					EventUtil.invokeNotOnEDT(new Runnable() {
						@Override
						public void run() {
							perform.perform(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), worklists), data);
						}
					});
				}
			}
		} catch (Exception e) {
			log.error("Adding marked images to worklist(s) failed!", e); //$NON-NLS-1$
		}
	}

	/**
	 * Three cases: no patient gives every study in DataManager, a patient alone gives its loaded
	 * studies (empty if its data is not loaded), and a study gives DataManager's instance for that
	 * study's key. The result is never null.
	 */
	private List<IStudyData> getLoadedStudies(IPatientRepresentation patientRepresentation, IStudyData study) {
		List<IStudyData> studies = new ArrayList<IStudyData>();
		if(patientRepresentation == null) {
			studies.addAll(DataManager.getInstance().getAllStudies());
		}
		else {
			if(study == null) {
				IPatientData loadedPatientData = DataManager.getInstance().getLoadedPatientData(patientRepresentation.getPatientKey());
				if(loadedPatientData != null) {
					studies.addAll(loadedPatientData.getStudies());
				}
			}
			else {
				studies.add(DataManager.getInstance().getStudy(study.getKey()));
			}
		}
		return studies;
	}

	/**
	 * When the export perform can infer a target node from the study, the capture becomes a
	 * selectable item built with false. Otherwise it becomes a plain element built with true,
	 * which saveHangings skips because it only saves selectable elements.
	 */
	private UnsavedDataElement createSecondaryCaptureUnsavedItem(ISeriesData series, IPatientRepresentation patientRepresentation) {
		IPerform perform = DataManager.getInstance().getDataPerform("EXPORT_SC_DIRECT");
		boolean canInferStoreTargetNode = perform.canInferStoreTargetNode(series.getParent());
		if (canInferStoreTargetNode) {
			return new UnsavedSelectableDataElement(new SecondaryCaptureUnsavedItem(series, false), patientRepresentation);
		} else {
			return new UnsavedDataElement(new SecondaryCaptureUnsavedItem(series, true), patientRepresentation);
		}
	}
	
	/**
	 * Works in two passes: first on-screen displays holding unsaved ROIs or removed objects, then
	 * presentation states in the loaded studies that hold unsaved graphic annotations.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void collectUnsavedPresentationStates(final IPatientRepresentation patientRepresentation, 
			final IStudyData study,
			PatientsUnsavedDataMapping patientsUnsavedDataMapping) {
		
	    if (!STORE_PS_ACTION.isAvailable()) {
            return;
        }

	    List<IStudyData> loadedStudies = getLoadedStudies(patientRepresentation, study);
		if(loadedStudies == null || loadedStudies.isEmpty()) {
			return;
		}
		
		List<VisScreen2> visScreens = JVision2.getMainFrame().getScreens();
        for (int screenIndex = 0; screenIndex < visScreens.size(); screenIndex++) {
            VisScreen2 visScreen = visScreens.get(screenIndex);
            List<VisDisplay2> visDisplays = visScreen.getDisplays();
            for (int displayIndex = 0; displayIndex < visDisplays.size(); displayIndex++) {
                VisDisplay2 visDisplay = visDisplays.get(displayIndex);

        // A display is taken only for the requested patient, compared by identity, or for any
        // patient when none is given.
        if (patientRepresentation == null || visDisplay.getData().getPatientRepresentation() == patientRepresentation) {
                    IPlugin plugin = visDisplay.getData().getPlugin();
                    if (plugin == null || PLUGINS_SUPPORTED_MARKUPS_STORAGE.contains(plugin.getPluginName())) {
                        if (existUnsavedMarkups(visDisplay, loadedStudies)) {
                            // The screen and display indexes tie the item to the display's
                            // position across the main frame's screens.
                            UnsavedDataElement unsavedSelectableItem = new UnsavedSelectableDataElement(
                                    new PresentationStateUnsavedItem(visDisplay, screenIndex, displayIndex), patientRepresentation);
							// Keyed by the display's own patient, so with no patient filter each
							// display's markups land under its patient.
							patientsUnsavedDataMapping.put(visDisplay.getData().getPatientRepresentation(), unsavedSelectableItem);
						}
                    }
                }
            }
        }

		for (IStudyData tmpStudy : loadedStudies) {
			// New presentation states get series numbers above the study's highest existing one:
			// series 1, 2 and 5 give max 5, so the first state gets 6 and the second 7.
			int maxSeriesNumber = getMaxSeriesNumber(tmpStudy);
			IPatientRepresentation patientRep = DataManager.getInstance().getPatientRepresentation(tmpStudy.getParent().getKey());
			List<IPresentationStateInfo> psInfos = (List<IPresentationStateInfo>) (List<?>) tmpStudy.getFramePresentationStateProviderContainer().getAllPresentationStateInfos();
			for (IPresentationStateInfo tmpPSInfo : psInfos) {
			    if (tmpPSInfo.containsUnsavedGraphicAnnotations()) {
			        Attributes dataset = tmpPSInfo.getDataset();
				    maxSeriesNumber++;
					// Writes the number into the dataset returned by getDataset; each call of this
					// method numbers again from the current maximum.
					dataset.setInt(Tag.SeriesNumber, VR.IS, maxSeriesNumber);
					UnsavedDataElement unsavedSelectableItem = new UnsavedSelectableDataElement(
							new TemporaryPresentationStateUnsavedItemFactory(tmpStudy, dataset), patientRep);
					patientsUnsavedDataMapping.put(patientRep, unsavedSelectableItem);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private int getMaxSeriesNumber(IStudyData tmpStudy) {
		int max = 0;
		Collection<ISeriesData> series = tmpStudy.getSeries();
		for (ISeriesData tmpSeries : series) {
			int seriesNumber = tmpSeries.getDicomObject().getInt(Tag.SeriesNumber, 0);
			if (seriesNumber > max) {
				max = seriesNumber;
			}
		}
		return max;
	}

	/**
	 * True at the first view of a matching study that has a removed object or an overlay marked as
	 * an unsaved ROI; nulls and views of other studies are skipped.
	 */
	private boolean existUnsavedMarkups(VisDisplay2 display, List<IStudyData> studies) {
        for (VisData visData : display.getVis()) {
            if (visData != null && visData.getView() != null && isMatchingStudy(visData, studies)) {
                View view = visData.getView();
                if (view.hasRemovedPO()) {
                    return true;
                }
                for (Overlay overlay : view.getOverlays()) {
                    if (overlay.isUnsavedROI()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	private boolean isMatchingStudy(VisData visData, List<IStudyData> studies) {
        // Membership uses List.contains, so it relies on the study objects' equals.
        if (visData != null && studies.contains(visData.getStudyData())) {
            return true;
        }
        return false;
    }

	/**
	 * Only selectable elements are saved, and their markedForSave flag is not consulted here.
	 * isSaveable is checked before save(true), and allItemSaved comes last in the expression, so a
	 * failure never stops later items from being tried. Handlers are collected even when saving
	 * fails.
	 */
	private boolean saveHangings(PatientsUnsavedDataMapping patientsUnsavedDataMapping) {
		if(patientsUnsavedDataMapping == null || patientsUnsavedDataMapping.size() == 0) {
			return true;
		}

		boolean allItemSaved = true;
		Collection<UnsavedDataElement> unsavedItems = patientsUnsavedDataMapping.getAllUnsavedData();
		for (UnsavedDataElement item : unsavedItems) {
		    ISaveItem saveItem = item.getSaveItem();
		    if (saveItem != null) {
		        if (item instanceof UnsavedSelectableDataElement) {
        			allItemSaved = saveItem.isSaveable() && saveItem.save(true) && allItemSaved;
        			List<IStoreHandler> handlers = saveItem.getStoreHandlers();
                    if (handlers != null) {
                        storeHandlers.addAll(handlers);
                    }
    			}
		    }
		}
		
		return allItemSaved;
	}

    /**
     * Returns the live accumulating list, not a copy.
     */
    public List<IStoreHandler> getStoreHandlers() {
        return storeHandlers;
    }
}
