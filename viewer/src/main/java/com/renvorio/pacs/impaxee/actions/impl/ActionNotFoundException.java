package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PDataScope;

/**
 * A data action does not offer the scope asked for.
 */
public class ActionNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ActionNotFoundException(String id, PDataScope scope) {
		super("Action " + id + " has no scope " + scope);
	}
}
