/*
 * Builds grayscale softcopy presentation states from the views of images and reads them back.
 * Callers add VisData objects and then call storeInStudies, which groups them by study and builds
 * one state per study. Each state holds references to its images grouped by series, a VOI entry
 * for each changed window, and a pixel polyline annotation for each statistics region. A temporary
 * state is only attached to its study, while a stored one also goes to the archive and its views
 * are marked as saved. applyWindow and createPresentationObjects read such a state back for a
 * single frame, matching entries by SOP Instance UID.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ExternalPresentationStateInfo;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Collects the state of images into a presentation state to be stored with their studies: a
 * grayscale softcopy presentation state that references the images and holds the regions of
 * interest of their views as closed polylines in image pixels.
 */
public class PresentationStatePoolCollector {

	/**
	 * The DICOM SOP Class UID of Grayscale Softcopy Presentation State Storage, given to every
	 * state this class creates.
	 */
	public static final String GRAYSCALE_SOFTCOPY_PRESENTATION_STATE_STORAGE = "1.2.840.10008.5.1.4.1.1.11.1";

	/**
	 * Used as Graphic Type and Graphic Annotation Units, both when writing and when reading;
	 * createPresentationObjects skips graphics of any other type or unit.
	 */
	private static final String POLYLINE = "POLYLINE";

	private static final String PIXEL = "PIXEL";

	private final PersonName creator;

	private final String label;

	private final String description;

	private final PresentationStateType type;

	/**
	 * Kept in the order addVisData received them, and that order sets the order of studies, series
	 * and images in the states.
	 */
	private final List<VisData> visDatas = new ArrayList<VisData>();

	/**
	 * Grows by one for each study whose state goes to the archive, and stays empty for temporary
	 * states.
	 */
	private final List<IStoreHandler> storeHandlers = new ArrayList<IStoreHandler>();

	public PresentationStatePoolCollector(PersonName creator, String label, String description, PresentationStateType type) {
		this.creator = creator;
		this.label = label;
		this.description = description;
		this.type = type;
	}

	public void addVisData(VisData visData) {
		visDatas.add(visData);
	}

	/**
	 * Makes one presentation state per study of the collected images. A temporary one is kept
	 * with the study for the display set; any other is stored in the archive, and the views'
	 * presentation objects count as stored.
	 *
	 * @throws IOException when the archive cannot store a presentation state
	 */
	public void storeInStudies(int displaySetID) throws IOException {
		// The LinkedHashMap keeps studies in the order they first appear; views of studies A, B,
		// A, for example, give two groups, A with two views and B with one.
		Map<IStudyData, List<VisData>> studies = new LinkedHashMap<IStudyData, List<VisData>>();
		for (VisData visData : visDatas) {
			studies.computeIfAbsent(visData.getStudyData(), study -> new ArrayList<VisData>()).add(visData);
		}
		for (Map.Entry<IStudyData, List<VisData>> study : studies.entrySet()) {
			Attributes state = createPresentationState(study.getKey(), study.getValue());
			if (type == PresentationStateType.TEMPORARY) {
				// A study's temporary state is flagged unsaved if any of its views has a removed
				// presentation object, an unsaved region or a changed window; the |= keeps the
				// flag once any view has set it.
				boolean unsaved = false;
				for (VisData visData : study.getValue()) {
					unsaved |= visData.getView().hasRemovedPO() || visData.getView().getOverlays().stream().anyMatch(Overlay::isUnsavedROI)
						|| isWindowChanged(visData.getView());
				}
				study.getKey().getFramePresentationStateProviderContainer().add(new ExternalPresentationStateInfo(state, displaySetID, true, unsaved));
			} else {
				// If storeObject throws, the loop ends there: studies handled before stay stored
				// and marked, and this study's state is neither attached nor its views marked.
				storeHandlers.add(DataManager.getInstance().storeObject(state));
				study.getKey().getFramePresentationStateProviderContainer().add(new ExternalPresentationStateInfo(state, displaySetID));
				for (VisData visData : study.getValue()) {
					// Views are marked saved and their window flag cleared only after the archive
					// has accepted the state.
					visData.getView().setPOsSaved();
					if (isWindowChanged(visData.getView())) {
						((ImgView2) visData.getView()).setPresentationStateChanged(false);
					}
				}
			}
		}
	}

	/**
	 * Stores the markups of all images of the display as a new presentation state of the user.
	 *
	 * @return what the archive gave back
	 * @throws IOException when the archive cannot store it
	 */
	public static List<IStoreHandler> storeDisplay(VisDisplay2 display, String description) throws IOException {
		PresentationStatePoolCollector collector = new PresentationStatePoolCollector(User.getUserNameAsPN(),
			Messages.getString("PresentationStateLabel"), description, PresentationStateType.STORED); //$NON-NLS-1$
		// Views from all runs of the display are added, so each study the display shows gets one
		// state.
		for (VisData visData : display.getData().getVisInAllRuns()) {
			collector.addVisData(visData);
		}
		collector.storeInStudies(display.getData().getDisplaySetID());
		return collector.getStoreHandlers();
	}

	/**
	 * What the archive gave back for the stored presentation states.
	 */
	public List<IStoreHandler> getStoreHandlers() {
		return storeHandlers;
	}

	private Attributes createPresentationState(IStudyData study, List<VisData> images) {
		Attributes state = DataManager.newObject(study, GRAYSCALE_SOFTCOPY_PRESENTATION_STATE_STORAGE, DataManager.PRESENTATION_STATE_MODALITY);
		// A single Date feeds both formats, so the creation date and time describe the same
		// instant.
		Date now = new Date();
		state.setString(Tag.ContentLabel, null, label);
		state.setString(Tag.ContentDescription, null, description);
		state.setString(Tag.PresentationCreationDate, null, new SimpleDateFormat("yyyyMMdd").format(now));
		// The time includes milliseconds, so 14:05:09.123 is written as 140509.123.
		state.setString(Tag.PresentationCreationTime, null, new SimpleDateFormat("HHmmss.SSS").format(now));
		state.setString(Tag.ContentCreatorName, null, creator.toString());
		Map<String, Sequence> referencedImages = new LinkedHashMap<String, Sequence>();
		// The size arguments here and below are only initial capacities; the sequences grow as
		// items are added.
		Sequence referencedSeries = state.newSequence(Tag.ReferencedSeriesSequence, 1);
		Sequence annotations = state.newSequence(Tag.GraphicAnnotationSequence, images.size());
		Sequence windows = state.newSequence(Tag.SoftcopyVOILUTSequence, images.size());
		for (VisData visData : images) {
			Attributes image = visData.getFrameData().getDicomObject();
			// One series item is made for each distinct Series Instance UID when its first image
			// appears, and later images of that series join its list; images s1/a, s2/b, s1/c, for
			// example, give two series items, with s1 holding a and c.
			Sequence seriesImages = referencedImages.computeIfAbsent(image.getString(Tag.SeriesInstanceUID), uid -> {
				Attributes series = new Attributes();
				series.setString(Tag.SeriesInstanceUID, null, uid);
				referencedSeries.add(series);
				return series.newSequence(Tag.ReferencedImageSequence, images.size());
			});
			seriesImages.add(createReference(image));
			View view = visData.getView();
			// A VOI entry is written only for a view whose window was changed, and it references
			// only that view's image.
			if (isWindowChanged(view)) {
				WindowValue window = ((ImgView2) view).getWindowHandler().getWindow();
				Attributes voi = new Attributes();
				voi.newSequence(Tag.ReferencedImageSequence, 1).add(createReference(image));
				voi.setString(Tag.WindowCenter, null, Double.toString(window.getCenter()));
				voi.setString(Tag.WindowWidth, null, Double.toString(window.getWidth()));
				windows.add(voi);
			}
			// Only statistics objects are written, each as its own annotation holding one polyline
			// graphic; other presentation objects are left out of the state.
			for (Overlay overlay : view.getPresentationObjects()) {
				if (overlay instanceof StatisticsPresentationObject) {
					Attributes annotation = new Attributes();
					annotation.newSequence(Tag.ReferencedImageSequence, 1).add(createReference(image));
					Attributes graphic = new Attributes();
					graphic.setString(Tag.GraphicAnnotationUnits, null, PIXEL);
					graphic.setString(Tag.GraphicType, null, POLYLINE);
					double[] points = ((StatisticsPresentationObject) overlay).getPoints();
					// Graphic Data is written as decimal strings of the flat coordinate array, in
					// the order getPoints returns them.
					String[] data = new String[points.length];
					for (int i = 0; i < points.length; i++) {
						data[i] = Double.toString(points[i]);
					}
					graphic.setString(Tag.GraphicData, null, data);
					annotation.newSequence(Tag.GraphicObjectSequence, 1).add(graphic);
					annotations.add(annotation);
				}
			}
		}
		return state;
	}

	private static boolean isWindowChanged(View view) {
		return view instanceof ImgView2 && ((ImgView2) view).isPresentationStateChanged();
	}

	/**
	 * Shows the view with the window that the presentation state gives its frame, if any.
	 */
	public static void applyWindow(Attributes state, ImgView2 view, boolean changed) {
		String uid = view.getFrameData().getDicomObject().getString(Tag.SOPInstanceUID);
		Sequence windows = state.getSequence(Tag.SoftcopyVOILUTSequence);
		// A state without a VOI sequence gives an empty loop, so the view keeps its current
		// window.
		for (Attributes voi : windows == null ? Collections.<Attributes>emptyList() : windows) {
			Sequence references = voi.getSequence(Tag.ReferencedImageSequence);
			if (references != null && references.stream().anyMatch(reference -> uid.equals(reference.getString(Tag.ReferencedSOPInstanceUID)))) {
				// When several entries reference the frame, each one is applied in turn and the
				// last wins; a missing center is read as 0 and a missing width as 1.
				view.setWindow(voi.getDouble(Tag.WindowCenter, 0), voi.getDouble(Tag.WindowWidth, 1), changed);
			}
		}
	}

	private static Attributes createReference(Attributes image) {
		Attributes reference = new Attributes();
		reference.setString(Tag.ReferencedSOPInstanceUID, null, image.getString(Tag.SOPInstanceUID));
		return reference;
	}

	/**
	 * The regions of interest that the presentation state gives the frame: its closed polylines in
	 * image pixels.
	 */
	public static List<StatisticsPresentationObject> createPresentationObjects(Attributes state, IFrameObjectData frame) {
		String uid = frame.getDicomObject().getString(Tag.SOPInstanceUID);
		Sequence annotations = state.getSequence(Tag.GraphicAnnotationSequence);
		List<StatisticsPresentationObject> objects = new ArrayList<StatisticsPresentationObject>();
		for (Attributes annotation : annotations == null ? Collections.<Attributes>emptyList() : annotations) {
			Sequence references = annotation.getSequence(Tag.ReferencedImageSequence);
			Sequence graphics = annotation.getSequence(Tag.GraphicObjectSequence);
			// An annotation is skipped if it lacks references or graphics, or if it references
			// only other images.
			if (references == null || graphics == null
					|| references.stream().noneMatch(reference -> uid.equals(reference.getString(Tag.ReferencedSOPInstanceUID)))) {
				continue;
			}
			for (Attributes graphic : graphics) {
				double[] points = graphic.getDoubles(Tag.GraphicData);
				if (POLYLINE.equals(graphic.getString(Tag.GraphicType)) && PIXEL.equals(graphic.getString(Tag.GraphicAnnotationUnits))
						&& points != null && points.length >= 6) {
					// The frame's Pixel Spacing is passed along with the points, and dcm4che
					// returns null for it when the frame has none.
					objects.add(new StatisticsPresentationObject(points, frame.getDicomObject().getDoubles(Tag.PixelSpacing)));
				}
			}
		}
		return objects;
	}
}
