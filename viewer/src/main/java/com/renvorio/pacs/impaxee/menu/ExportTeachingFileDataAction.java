package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataScope;

/**
 * An action for exporting data to a teaching file. See
 * {@link AbstractExportDataAction} for more information.
 *
 */
public class ExportTeachingFileDataAction extends AbstractExportDataAction {

	public static final String ID = "TEACHING_FILE_EXPORT";

	public ExportTeachingFileDataAction() {
		super(ID);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		// Teaching file export offers only display and study scopes; the group action passes these
		// same four scopes in a different order.
		return new PDataScope[] { PDataScope.CurrentDisplay, PDataScope.AllDisplayed, PDataScope.CurrentStudy, PDataScope.FullStudy };
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	protected String getActionTitle() {
		return Messages.getString("Action.ExportTeachingFile.Caption");
	}

}
