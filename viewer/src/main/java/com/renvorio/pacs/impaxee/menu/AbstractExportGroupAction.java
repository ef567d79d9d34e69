package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;

import java.util.Arrays;

/**
 * The actions of a registered export data action, one per scope in the order given here: a
 * sub-menu of the view's popup menu, and a toolbar button that offers them in a menu.
 */
public abstract class AbstractExportGroupAction extends AbstractDynamicGroupPAction {

	private final String dataActionID;

	private final PDataScope[] scopes;

	public AbstractExportGroupAction(String dataActionID, PDataScope... scopes) {
		this.dataActionID = dataActionID;
		this.scopes = scopes;
	}

	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	/**
	 * The data action's action of each scope; none while the data action is not registered.
	 */
	@Override
	public PAction[] createSubactions() {
		for (PDataAction dataAction : PActionRegistry.getDataActions()) {
			if (dataAction.getID().equals(dataActionID)) {
				return Arrays.stream(scopes).map(dataAction::getAction).toArray(PAction[]::new);
			}
		}
		return null;
	}
}
