package com.dordarex.jvision.vis.exception;

/**
 * A plugin cannot show its views; the messages tell the user why.
 */
public class PluginException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String userMessageTitle;

	private final String userMessage;

	public PluginException(String userMessageTitle, String userMessage, Throwable cause) {
		super(userMessage, cause);
		this.userMessageTitle = userMessageTitle;
		this.userMessage = userMessage;
	}

	public String getUserMessageTitle() {
		return userMessageTitle;
	}

	public String getUserMessage() {
		return userMessage;
	}
}
