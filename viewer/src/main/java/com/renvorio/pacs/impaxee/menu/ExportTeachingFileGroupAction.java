/*
 * Groups the teaching-file export action with four data scopes. The group has its own ID but shows
 * the same caption text as the single export action.
 */
package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PDataScope;

/**
 * An action group for exporting data to a teaching file (see
 * {@link AbstractExportGroupAction}).
 *
 */
public class ExportTeachingFileGroupAction extends AbstractExportGroupAction {

	public static final String ID = "TEACHING_FILE_EXPORT_GROUP";

	public ExportTeachingFileGroupAction() {
		// Refers to the single action by its ID; the scopes are listed study-wide first, the
		// reverse of the order ExportTeachingFileDataAction returns.
		super(ExportTeachingFileDataAction.ID, PDataScope.CurrentStudy, PDataScope.FullStudy, PDataScope.AllDisplayed, PDataScope.CurrentDisplay);
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getCaption() {
		return Messages.getString("Action.ExportTeachingFile.Caption");
	}

}
