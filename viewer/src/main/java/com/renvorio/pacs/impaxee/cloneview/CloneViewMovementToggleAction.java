/*
 * Locks or unlocks clone view movement by sending a toggle through the listener owned by
 * CloneViewToggleAction. The action is enabled only while that listener exists, and its selection
 * shows the listener's lock flag.
 */
package com.renvorio.pacs.impaxee.cloneview;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;

import java.awt.Component;

public class CloneViewMovementToggleAction extends SelectablePAction {


	private static final String ID = "SCREEN_MOVEMENT";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return PAction.GENERAL_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("cloneViewMovement.Caption");
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("cloneViewMovement.ToolTip");
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		CloneViewToggleAction.screenListener.enableCloneViewMovement();
		return true;
	}


	@Override
	protected boolean isEnabledImpl() {
		// Enabled only while the clone view listener exists; perform dereferences it directly.
		return CloneViewToggleAction.screenListener != null;
	}
	
	@Override
	public boolean isSelected() {
			// The volatile field is read once into a local, so the null check and the call use the
			// same listener.
			CloneViewToggleAction.ScreenListener listener = CloneViewToggleAction.screenListener;
			return listener != null && listener.isLockCloneViewMovement() ;
	}
}
