package com.renvorio.pacs.impaxee.presentationstate;

import com.dordarex.jvision.vis.VisData;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.PersonName;

/**
 * Collects the state of images into a presentation state to be stored with their studies. This
 * version cannot store presentation states yet: storeInStudies refuses.
 */
public class PresentationStatePoolCollector {

	private final PersonName creator;

	private final String label;

	private final String description;

	private final PresentationStateType type;

	private final List<VisData> visDatas = new ArrayList<VisData>();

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
	 * @throws UnsupportedOperationException always: presentation states cannot be stored yet
	 */
	public void storeInStudies(int displaySetID) {
		throw new UnsupportedOperationException("Storing the " + type + " presentation state '" + label + "' of " + creator
			+ " (" + visDatas.size() + " images) is not supported");
	}
}
