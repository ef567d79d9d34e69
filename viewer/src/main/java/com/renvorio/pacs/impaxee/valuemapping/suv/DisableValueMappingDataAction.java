package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.valuemapping.DefaultValueMappingOption;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.vis.VisDisplay2;

/**
 * Switches the value mapping (SUV) of the current display off: its images show their own values
 * again.
 */
public class DisableValueMappingDataAction extends AbstractSUVDataAction {

	public static final String ID = "DisableValueMapping"; //$NON-NLS-1$

	/**
	 * The factory of the images' own values: it creates no mapping.
	 */
	private static final IValueMappingFactory NO_MAPPING = new DefaultValueMappingOption(null);

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new AbstractSUVAction(scope, dataProvider) {

			@Override
			public String getCaption() {
				return Messages.getString("DisableValueMappingDataAction.Caption"); //$NON-NLS-1$
			}

			/**
			 * A group of its own: the action is in the view's popup menu, not on the top toolbar.
			 */
			@Override
			public String getGroupName() {
				return "VALUE_MAPPING"; //$NON-NLS-1$
			}

			@Override
			public String getToolTipText() {
				return getCaption();
			}
		};
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public IValueMappingFactory apply(VisDisplay2 vd, IFrameObjectData frameObjectData) {
		return NO_MAPPING;
	}
}
