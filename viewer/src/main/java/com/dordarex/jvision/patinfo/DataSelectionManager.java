package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;

/**
 * Knows the patient that is shown and the hanging that shows it.
 */
public class DataSelectionManager {

	private static final DataSelectionManager INSTANCE = new DataSelectionManager();

	private IPatientRepresentation currentPatient;
	private IHanging activeHanging;

	public static DataSelectionManager getInstance() {
		return INSTANCE;
	}

	public synchronized IPatientRepresentation getCurrentPatient() {
		return currentPatient;
	}

	public synchronized IHanging getActiveHanging() {
		return activeHanging;
	}

	/**
	 * Shows the patient with one of its hangings.
	 */
	public synchronized void setActiveHanging(IPatientRepresentation patient, IHanging hanging) {
		currentPatient = patient;
		activeHanging = hanging;
	}
}
