/*
 * Decides which patients and studies the unsaved-data search covers. It copies the given patient
 * set, and the study list when one is given, at construction, so later changes by the caller do
 * not reach it. Without a study list, the patients' studies are read afresh from their patient
 * data on every call. getStudies and isMatchingStudy therefore follow studies that are added to a
 * patient later.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.save.IPatientStudyFilter;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Matches the given patients and, when studies are given, only those studies of them; without
 * studies every study of the patients.
 */
public class PatientStudyFilter implements IPatientStudyFilter {

	private final Set<IPatientRepresentation> patients;

	private final Collection<IStudyData> studies;

	/**
	 * @param studies the studies, or null for all studies of the patients
	 */
	public PatientStudyFilter(Set<IPatientRepresentation> patients, Collection<IStudyData> studies) {
		// The LinkedHashSet copy keeps the caller's order for iteration, and a null set gives a
		// filter that isEmpty reports as empty.
		this.patients = patients == null ? new LinkedHashSet<>() : new LinkedHashSet<>(patients);
		// null stays null and means every study of the patients, while an empty collection matches
		// no study at all.
		this.studies = studies == null ? null : new ArrayList<>(studies);
	}

	@Override
	public boolean isEmpty() {
		return patients.isEmpty();
	}

	@Override
	public Iterable<IPatientRepresentation> getPatients() {
		return patients;
	}

	@Override
	public Iterable<IStudyData> getStudies() {
		if (studies != null) {
			return studies;
		}
		// Built anew on each call, so it reflects the patients' current studies.
		List<IStudyData> all = new ArrayList<>();
		for (IPatientRepresentation patient : patients) {
			all.addAll(patient.getPatientData().getStudies());
		}
		return all;
	}

	@Override
	public boolean isMatchingPatient(IPatientRepresentation patient) {
		return patients.contains(patient);
	}

	@Override
	public boolean isMatchingStudy(IStudyData study) {
		// A null study never matches, even when no study list was given.
		if (study == null) {
			return false;
		}
		if (studies != null) {
			return studies.contains(study);
		}
		for (IPatientRepresentation patient : patients) {
			if (patient.getPatientData().getStudies().contains(study)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isMatchingStudyGroup(IStudyDataGroup group) {
		// A null group, or a group without studies, matches nothing.
		if (group != null) {
			for (IStudyData study : group.getStudies()) {
				if (isMatchingStudy(study)) {
					return true;
				}
			}
		}
		return false;
	}
}
