package com.renvorio.pacs.impaxee.data.manager;

import com.renvorio.pacs.archive.Archive;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.PatientRepresentationComparator;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ExternalPresentationStateInfo;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The patients of the image archive. The start names the archive folder with
 * {@link #setArchiveFolder(File)}; the first {@link #getInstance()} then reads the archive.
 */
public class DataManager {

	/**
	 * The perform that stores series or frames in the archive.
	 */
	public static final String EXPORT_SC_DIRECT = "EXPORT_SC_DIRECT";

	/**
	 * The modality of presentation states, which the archive holds as objects without pixels.
	 */
	public static final String PRESENTATION_STATE_MODALITY = "PR";

	public static final String KEY_OBJECT_SELECTION_MODALITY = "KO";

	private static final int[] PATIENT_AND_STUDY_TAGS = { Tag.PatientName, Tag.PatientID, Tag.PatientBirthDate, Tag.PatientSex,
		Tag.StudyInstanceUID, Tag.StudyDate, Tag.StudyTime, Tag.StudyDescription, Tag.AccessionNumber };

	private static final ALogger LOGGER = ALogger.getLogger(DataManager.class);

	private static File archiveFolder;
	private static DataManager instance;

	private final Archive archive;
	private final List<IPatientRepresentation> patients = new ArrayList<>();

	/**
	 * Sets the archive folder; the next getInstance() reads it anew.
	 */
	public static synchronized void setArchiveFolder(File folder) {
		archiveFolder = folder;
		instance = null;
	}

	/**
	 * @throws IllegalStateException when no archive folder was set
	 * @throws UncheckedIOException when the archive cannot be read
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			if (archiveFolder == null) {
				throw new IllegalStateException("No archive folder set");
			}
			instance = new DataManager(new Archive(archiveFolder));
		}
		return instance;
	}

	private DataManager(Archive archive) {
		this.archive = archive;
		Map<String, Archive.Entry> images = new LinkedHashMap<>();
		Map<String, Attributes> presentationStates = new LinkedHashMap<>();
		List<Attributes> keySelections = new ArrayList<>();
		try {
			for (Archive.Entry entry : archive.read()) {
				if (entry.getPixelFile() != null) {
					images.put(entry.getAttributes().getString(Tag.SOPInstanceUID, entry.getPixelFile().getPath()), entry);
				} else if (PRESENTATION_STATE_MODALITY.equals(entry.getAttributes().getString(Tag.Modality))) {
					presentationStates.put(entry.getAttributes().getString(Tag.SOPInstanceUID, ""), entry.getAttributes());
				} else if (KEY_OBJECT_SELECTION_MODALITY.equals(entry.getAttributes().getString(Tag.Modality))) {
					keySelections.add(entry.getAttributes());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Reading the archive " + archive.getFolder() + " failed", e);
		}
		Map<String, PatientData> patientData = new LinkedHashMap<>();
		Map<String, StudyData> studies = new HashMap<>();
		Map<String, SeriesData> series = new HashMap<>();
		List<FrameData> frames = new ArrayList<>();
		for (Archive.Entry entry : images.values()) {
			Attributes attributes = entry.getAttributes();
			String patientKey = attributes.getString(Tag.PatientID, "");
			String studyKey = patientKey + '/' + attributes.getString(Tag.StudyInstanceUID, "");
			PatientData patient = patientData.computeIfAbsent(patientKey, key -> new PatientData(key, attributes));
			StudyData study = studies.computeIfAbsent(studyKey, key -> {
				StudyData newStudy = new StudyData(patient, attributes);
				patient.studies.add(newStudy);
				return newStudy;
			});
			SeriesData seriesData = series.computeIfAbsent(studyKey + '/' + attributes.getString(Tag.SeriesInstanceUID, ""), key -> {
				SeriesData newSeries = new SeriesData(study);
				study.series.add(newSeries);
				return newSeries;
			});
			FrameData frame = new FrameData(seriesData, entry);
			seriesData.objects.add(frame);
			frames.add(frame);
		}
		applyKeySelections(keySelections, frames);
		for (Attributes state : presentationStates.values()) {
			StudyData study = studies.get(state.getString(Tag.PatientID, "") + '/' + state.getString(Tag.StudyInstanceUID, ""));
			if (study != null) {
				study.getFramePresentationStateProviderContainer().add(new ExternalPresentationStateInfo(state, -1));
			}
		}
		for (PatientData patient : patientData.values()) {
			order(patient);
			patients.add(new PatientRepresentation(patient));
		}
		patients.sort(new PatientRepresentationComparator());
		LOGGER.info("Read {} patients, {} studies, {} series, {} images from {}", patients.size(), studies.size(), series.size(),
			images.size(), archive.getFolder());
	}

	/**
	 * Orders the studies newest first and gives them their types; orders series by number and
	 * images by instance number.
	 */
	private static void order(PatientData patient) {
		patient.studies.sort(Comparator.comparing(IStudyData::getEarliestStudyDateTime,
			Comparator.nullsLast(Comparator.reverseOrder())));
		for (int i = 0; i < patient.studies.size(); i++) {
			StudyData study = (StudyData) patient.studies.get(i);
			study.type = i == 0 ? StudyType.BASE_STUDY : i == 1 ? StudyType.FIRST_PRIOR : StudyType.OTHER_PRIOR;
			study.series.sort(Comparator.comparingInt(s -> s.getObjects().get(0).getDicomObject().getInt(Tag.SeriesNumber, 0)));
			for (ISeriesData seriesData : study.series) {
				seriesData.getObjects().sort(Comparator.comparingInt(o -> o.getDicomObject().getInt(Tag.InstanceNumber, 0)));
			}
		}
	}

	/**
	 * The patients, in PatientRepresentationComparator order.
	 */
	public List<IPatientRepresentation> getPatientRepresentations() {
		return Collections.unmodifiableList(patients);
	}

	/**
	 * The patient with the given key (Patient ID), or null.
	 */
	public IPatientRepresentation getPatientRepresentation(String patientKey) {
		for (IPatientRepresentation patient : patients) {
			if (patient.getPatientKey().equals(patientKey)) {
				return patient;
			}
		}
		return null;
	}

	/**
	 * Unloads the study: its patient holds neither it nor its display sets any more.
	 */
	public void unloadStudy(IStudyData study) {
		IPatientRepresentation patient = getPatientRepresentation(study.getParent().getKey());
		if (patient != null) {
			((PatientRepresentation) patient).removeStudy(study);
		}
	}

	/**
	 * The perform with the given name, or null for an unknown one. {@link #EXPORT_SC_DIRECT}
	 * stores the given series (all their frames) and frames under "saved/" of the archive.
	 */
	public IPerform getDataPerform(String name) {
		return EXPORT_SC_DIRECT.equals(name) ? this::store : null;
	}

	private IPerform.IPerformResult store(IPerform.IPerformContext context, Collection<? extends IDataObject> data) {
		int stored = 0;
		try {
			for (IDataObject object : data) {
				if (object instanceof ISeriesData) {
					for (IImageObjectData image : ((ISeriesData) object).getObjects()) {
						for (IFrameObjectData frame : image.frames()) {
							store(frame);
							stored++;
						}
					}
					((ISeriesData) object).setSecondaryCaptureSaved(true);
				} else if (object instanceof IFrameObjectData) {
					store((IFrameObjectData) object);
					stored++;
				}
			}
		} catch (IOException | UncheckedIOException e) {
			LOGGER.error("Storing in the archive failed", e);
			return new StoreResult(0);
		}
		return new StoreResult(stored);
	}

	/**
	 * Stores an object without pixels, e.g. a presentation state, under "saved/" of the archive.
	 *
	 * @throws IOException when the archive cannot write it
	 */
	public IStoreHandler storeObject(Attributes object) throws IOException {
		archive.store(object, null);
		return new StoreResult(1);
	}

	/**
	 * Marks the frames as the newest key object selection of each study and type says, and takes
	 * the marks as saved.
	 */
	private static void applyKeySelections(List<Attributes> keySelections, List<FrameData> frames) {
		keySelections.sort(Comparator.comparing(selection -> selection.getString(Tag.ContentDate, "") + selection.getString(Tag.ContentTime, "")));
		for (Attributes selection : keySelections) {
			KeyImageType type = KeyImageType.valueOf(selection.getString(Tag.ContentLabel, KeyImageType.OfInterest.name()));
			Set<String> marked = new HashSet<>();
			for (Attributes image : selection.getSequence(Tag.ReferencedImageSequence)) {
				marked.add(image.getString(Tag.ReferencedSOPInstanceUID));
			}
			for (FrameData frame : frames) {
				Attributes attributes = frame.getDicomObject();
				if (attributes.getString(Tag.StudyInstanceUID, "").equals(selection.getString(Tag.StudyInstanceUID, ""))) {
					frame.getKeyImageInfo().setMarked(type, marked.contains(attributes.getString(Tag.SOPInstanceUID)));
				}
			}
		}
		for (FrameData frame : frames) {
			frame.getKeyImageInfo().setSaved();
		}
	}

	/**
	 * A new object of the study with the patient and study attributes of the study, a SOP class,
	 * modality and new SOP and series instance UIDs.
	 */
	public static Attributes newObject(IStudyData study, String sopClassUID, String modality) {
		Attributes object = new Attributes();
		for (int tag : PATIENT_AND_STUDY_TAGS) {
			String[] value = study.getDicomObject().getStrings(tag);
			if (value != null) {
				object.setString(tag, null, value);
			}
		}
		object.setString(Tag.SOPClassUID, null, sopClassUID);
		object.setString(Tag.SOPInstanceUID, null, createUID());
		object.setString(Tag.SeriesInstanceUID, null, createUID());
		object.setString(Tag.Modality, null, modality);
		return object;
	}

	/**
	 * A new UID under the 2.25 root.
	 */
	private static String createUID() {
		UUID uuid = UUID.randomUUID();
		ByteBuffer bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		return "2.25." + new BigInteger(1, bytes.array());
	}

	private File store(IFrameObjectData frame) throws IOException {
		return archive.store(frame.getDicomObject(), frame.getRawDataContainer().getImage());
	}

	private static class StoreResult implements IPerform.IPerformResult, IStoreHandler {
		private final int returnCode;

		StoreResult(int returnCode) {
			this.returnCode = returnCode;
		}

		@Override
		public IStoreHandler getStoreHandler() {
			return this;
		}

		@Override
		public int getReturnCode() {
			return returnCode;
		}
	}
}
