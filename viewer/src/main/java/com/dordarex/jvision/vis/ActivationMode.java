package com.dordarex.jvision.vis;

/**
 * Why a display gets its data or plugin: at start, by hang-up, by an autostart rule, or by the
 * user.
 */
public enum ActivationMode {
	DEFAULT, HANGUP, AUTOSTART, MANUAL;

	public boolean isManualOrSetLive() {
		return this == MANUAL;
	}
}
