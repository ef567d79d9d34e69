package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;

/**
 * Opens the windowing tree dialog for the display of the last modified image: on the top toolbar
 * and in the view menu.
 */
public class WindowingTreeDataAction extends AbstractPDataAction {

	public static final String ID = "WINDOWING_TREE";

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentDisplay };
	}

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider provider) {
		return new AbstractInnerPAction(scope, provider) {

			@Override
			public String getGroupName() {
				return MARKUPS_GROUP;
			}

			@Override
			public String getCaption() {
				return Messages.getString("WindowingTreeDataAction.Caption");
			}

			@Override
			public String getToolTipText() {
				return getCaption();
			}

			/**
			 * Opens the modal dialog; false without a display showing images.
			 */
			@Override
			public boolean perform(Component uiComponent) {
				VisDisplay2 display = getVisDisplay();
				if (display == null || !display.hasData()) {
					return false;
				}
				notifyActionPerformed();
				new WindowingTreeDlg(display).setVisible(true);
				return true;
			}
		};
	}
}
