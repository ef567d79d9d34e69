package com.renvorio.pacs.listtext.swingx.util;

import javax.swing.JComponent;

/**
 * Links components to the topic of the user help that tells about them.
 */
public class ContextSensitiveHelpUtilities {

	public enum HelpTopic {
		FAST_SERIES_SELECTION
	}

	/**
	 * The viewer has no user help, so nothing is linked.
	 */
	public static void setRelevantHelpTopicId(JComponent component, HelpTopic topic) {
	}
}
