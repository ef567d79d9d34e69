package com.renvorio.pacs.listtext.dicomobject.presentationstate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * The presentation states of one study, which provide the frames they reference with their
 * state.
 */
public class FramePresentationStateProviderContainer {

	private static final long CREATION_DATE_AND_TIME = ((long) Tag.PresentationCreationDate << 32) | Tag.PresentationCreationTime;

	private final List<IPresentationStateInfo> infos = new ArrayList<>();

	/**
	 * Adds the state. It replaces the temporary states of the same display set and those with the
	 * same SOP Instance UID, which it supersedes.
	 */
	public synchronized void add(ExternalPresentationStateInfo info) {
		String uid = info.getDataset().getString(Tag.SOPInstanceUID);
		infos.removeIf(old -> old.isTemporary() && (info.getDisplaySetID() >= 0
			&& ((ExternalPresentationStateInfo) old).getDisplaySetID() == info.getDisplaySetID()
			|| Objects.equals(uid, old.getDataset().getString(Tag.SOPInstanceUID))));
		infos.add(info);
	}

	public synchronized List<IPresentationStateInfo> getAllPresentationStateInfos() {
		return new ArrayList<>(infos);
	}

	/**
	 * The state with the latest creation date and time (the later added of equal ones) that
	 * references one of the images, or null.
	 */
	public synchronized IPresentationStateInfo getMostRecentPresentationStateInfo(Collection<String> sopInstanceUIDs) {
		IPresentationStateInfo recent = null;
		long recentTime = Long.MIN_VALUE;
		for (IPresentationStateInfo info : infos) {
			Date date = info.getDataset().getDate(CREATION_DATE_AND_TIME);
			long time = date == null ? Long.MIN_VALUE : date.getTime();
			if (references(info.getDataset(), sopInstanceUIDs) && (recent == null || time >= recentTime)) {
				recent = info;
				recentTime = time;
			}
		}
		return recent;
	}

	private static boolean references(Attributes dataset, Collection<String> sopInstanceUIDs) {
		Sequence series = dataset.getSequence(Tag.ReferencedSeriesSequence);
		for (Attributes item : series == null ? Collections.<Attributes>emptyList() : series) {
			Sequence images = item.getSequence(Tag.ReferencedImageSequence);
			for (Attributes image : images == null ? Collections.<Attributes>emptyList() : images) {
				if (sopInstanceUIDs.contains(image.getString(Tag.ReferencedSOPInstanceUID))) {
					return true;
				}
			}
		}
		return false;
	}
}
