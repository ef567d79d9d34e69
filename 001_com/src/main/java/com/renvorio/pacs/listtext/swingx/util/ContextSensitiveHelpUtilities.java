package com.renvorio.pacs.listtext.swingx.util;

import javax.swing.JComponent;

/**
 * Links components to the topic of the user help that tells about them.
 */
public class ContextSensitiveHelpUtilities {

	/**
	 * The client property of a component that holds its help topic.
	 */
	private static final String HELP_TOPIC_PROPERTY = "HelpTopic";

	public enum HelpTopic {
		FAST_SERIES_SELECTION
	}

	public static void setRelevantHelpTopicId(JComponent component, HelpTopic topic) {
		component.putClientProperty(HELP_TOPIC_PROPERTY, topic);
	}
}
