package com.renvorio.pacs.impaxee.actions.impl;

/**
 * An action made on the fly, e.g. a sub-action of a group, that is not registered: it is known by
 * its caption.
 */
public abstract class AnonymousPAction extends AbstractPAction {

	@Override
	public String getID() {
		return getCaption();
	}

	@Override
	public String getGroupName() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}
}
