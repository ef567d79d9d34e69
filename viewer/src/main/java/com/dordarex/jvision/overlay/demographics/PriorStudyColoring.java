package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Color;

/**
 * The colours that tell the prior studies of a patient from its current (base) study in texts and
 * icons; the base study keeps the default colour.
 */
public class PriorStudyColoring {

	/**
	 * Whether prior studies are shown in their own colours.
	 */
	public static boolean useDifferentColorsForPriors = true;

	/** The colour of the first prior study. */
	public static Color mappingColorPrior1 = new Color(0xD08A00);

	/** The colour of the older prior studies. */
	public static Color mappingColorPriorX = new Color(0xC0408C);

	/** The colour of merged studies. */
	public static Color mappingColorMergedStudies = new Color(0x2C8CD0);

	public static boolean useDifferentColorsForPriors() {
		return useDifferentColorsForPriors;
	}

	/**
	 * The colour of the study with the key, by its type in the active hanging; null for the
	 * default colour: the base study, a study of unknown type, or when priors are not coloured or
	 * the monitor shows no colours.
	 */
	public static Color getColor(String studyKey) {
		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		if (!useDifferentColorsForPriors() || !GuiUtil.isOnColorMonitor() || hanging == null
				|| hanging.getStudyContainer() == null) {
			return null;
		}
		switch (hanging.getStudyContainer().getStudyType(studyKey)) {
		case FIRST_PRIOR:
			return mappingColorPrior1;
		case OTHER_PRIOR:
			return mappingColorPriorX;
		case MERGED:
			return mappingColorMergedStudies;
		default:
			return null;
		}
	}
}
