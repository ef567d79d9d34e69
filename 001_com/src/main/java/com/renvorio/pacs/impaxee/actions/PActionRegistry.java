package com.renvorio.pacs.impaxee.actions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The actions of the viewer, by ID.
 */
public class PActionRegistry {

	private static final Map<String, PAction> ACTIONS = new LinkedHashMap<String, PAction>();

	/**
	 * Adds the action; one with the same ID is replaced.
	 */
	public static synchronized void register(PAction action) {
		ACTIONS.put(action.getID(), action);
	}

	/**
	 * The action with the ID, or null.
	 */
	public static synchronized PAction getAction(String id) {
		return ACTIONS.get(id);
	}
}
