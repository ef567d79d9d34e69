package com.renvorio.pacs.impaxee.gui.selection;

import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils.DisplaySetIconFlag;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Display sets as the data of a selection, shown by their token icons and labels; the display set
 * it is made with is the one already loaded.
 */
public class DisplaySetSelectionData {

	protected final IDisplaySet loadedDisplaySet;

	public DisplaySetSelectionData(IDisplaySet loadedDisplaySet) {
		this.loadedDisplaySet = loadedDisplaySet;
	}

	public IDisplaySet getLoadedData() {
		return loadedDisplaySet;
	}

	/**
	 * The other display sets of the loaded one's patient.
	 */
	public List<IDisplaySet> getAdditionalData() {
		List<IDisplaySet> displaySets = new ArrayList<IDisplaySet>(Arrays.asList(loadedDisplaySet.getSplitAndSortRuntime().getDisplaySets()));
		displaySets.remove(loadedDisplaySet);
		return displaySets;
	}

	public String getLabel(IDisplaySet displaySet) {
		return getDisplaySetLabel(displaySet);
	}

	/**
	 * The token icon of the display set.
	 *
	 * @param lastModified whether it is marked as the last modified one
	 * @param frameCountShown whether its frame count is written on it
	 */
	public static JComponent getDisplaySetIcon(IDisplaySet displaySet, boolean lastModified, boolean frameCountShown) {
		List<DisplaySetIconFlag> flags = new ArrayList<DisplaySetIconFlag>();
		if (lastModified) {
			flags.add(DisplaySetIconFlag.LAST_MODIFIED);
		}
		if (frameCountShown) {
			flags.add(DisplaySetIconFlag.FRAME_COUNT_SHOWN);
		}
		return DisplaySetLabelUtils.getIcon(displaySet, flags.toArray(new DisplaySetIconFlag[0]));
	}

	/**
	 * The label of the display set, in HTML.
	 */
	public static String getDisplaySetLabel(IDisplaySet displaySet) {
		return DisplaySetLabelUtils.getLabel(displaySet);
	}
}
