/*
 * Sorts unsaved-data elements into one map per action, taken from the configured setting of each
 * element's type. Elements whose type is set to DISCARD are dropped when they are put. Each map is
 * created on first use and groups its elements per patient, keeping the order in which they were
 * put. When saving, the elements are sorted by their type.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMapContainer;
import com.renvorio.pacs.impaxee.save.UnsavedDataAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unsaved data, kept apart by the action of their types.
 */
public class UnsavedDataMapContainer implements IUnsavedDataMapContainer {

	private final Map<UnsavedDataAction, UnsavedDataMap> maps = new EnumMap<>(UnsavedDataAction.class);

	@Override
	public boolean isEmpty() {
		// Also true before any map exists, because allMatch over no values is true.
		return maps.values().stream().allMatch(UnsavedDataMap::isEmpty);
	}

	@Override
	public IUnsavedDataMap getUnsavedData(UnsavedDataAction action) {
		// Creates and keeps an empty map for an action that was never put, so callers get an empty
		// map and never null. DISCARD always gives an empty one.
		return maps.computeIfAbsent(action, a -> new UnsavedDataMap());
	}

	@Override
	public void put(IPatientRepresentation patient, UnsavedDataElement element) {
		// The action is read from the configuration at put time, so a setting changed later does
		// not move elements that were already put.
		UnsavedDataAction action = element.getType().getAction();
		if (action != UnsavedDataAction.DISCARD) {
			maps.computeIfAbsent(action, a -> new UnsavedDataMap()).put(patient, element);
		}
	}

	private static class UnsavedDataMap implements IUnsavedDataMap {

		private final Map<IPatientRepresentation, List<UnsavedDataElement>> elements = new LinkedHashMap<>();

		void put(IPatientRepresentation patient, UnsavedDataElement element) {
			elements.computeIfAbsent(patient, p -> new ArrayList<>()).add(element);
		}

		@Override
		public int size() {
			// Counts through the flat list: two patients with 2 and 3 elements give 5.
			return getAllUnsavedData().size();
		}

		@Override
		public boolean isEmpty() {
			// A patient entry is only created together with an element, so a map without patients
			// has no elements.
			return elements.isEmpty();
		}

		@Override
		public List<IPatientRepresentation> getPatients() {
			return new ArrayList<>(elements.keySet());
		}

		@Override
		public List<UnsavedDataElement> getUnsavedData(IPatientRepresentation patient) {
			List<UnsavedDataElement> list = elements.get(patient);
			// A known patient gets the live list, while an unknown one gets a new empty list that
			// is not kept in the map.
			return list == null ? new ArrayList<>() : list;
		}

		@Override
		public List<UnsavedDataElement> getAllUnsavedData() {
			List<UnsavedDataElement> all = new ArrayList<>();
			elements.values().forEach(all::addAll);
			return all;
		}

		@Override
		public Iterable<UnsavedDataElement> getAllSortedUnsavedData() {
			List<UnsavedDataElement> all = getAllUnsavedData();
			// Enums compare by their declaration order, so SetLive comes before Markups. List.sort
			// is stable, so elements of the same type keep their patient-by-patient order.
			all.sort(Comparator.comparing(UnsavedDataElement::getType));
			return all;
		}
	}
}
