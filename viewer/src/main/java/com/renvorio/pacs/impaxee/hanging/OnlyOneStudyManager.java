package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps each screen to one study when Config.impaxee.jvision.SCREEN.OnlyOneStudy is on.
 */
public class OnlyOneStudyManager {

	private static final OnlyOneStudyManager INSTANCE = new OnlyOneStudyManager();

	public static OnlyOneStudyManager get() {
		return INSTANCE;
	}

	/**
	 * Whether the display sets may be shown on the display: always with the setting off; else they
	 * must be of one study, the one the other displays of its screen show.
	 *
	 * @param includeTargetDisplay whether the study the display itself shows counts too
	 */
	public boolean isAllowedOnDisplay(VisDisplay2 display, Set<IDisplaySet> displaySets, boolean includeTargetDisplay) {
		if (!Config.impaxee.jvision.SCREEN.OnlyOneStudy.get()) {
			return true;
		}
		Set<IStudyData> studies = new HashSet<IStudyData>();
		for (IDisplaySet displaySet : displaySets) {
			studies.add(displaySet.getStudy());
		}
		if (studies.size() > 1) {
			return false;
		}
		for (VisDisplay2 other : display.getScreen().getDisplays()) {
			if ((other != display || includeTargetDisplay) && other.hasData()) {
				for (IDisplaySet shown : other.getData().getDisplayPlugin().getDisplaySets()) {
					if (!studies.contains(shown.getStudy())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Whether display sets of the study may be shown on the screen: always with the setting off;
	 * else its displays must show no other study.
	 */
	public boolean isAllowedOnScreen(VisScreen2 screen, IStudyData study) {
		if (!Config.impaxee.jvision.SCREEN.OnlyOneStudy.get()) {
			return true;
		}
		for (VisDisplay2 display : screen.getDisplays()) {
			if (display.hasData()) {
				for (IDisplaySet shown : display.getData().getDisplayPlugin().getDisplaySets()) {
					if (shown.getStudy() != study) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
