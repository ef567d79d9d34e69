package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.Config.StringEntry;

import java.util.Arrays;

/**
 * The kinds of data that the user may leave unsaved, in the order they are saved; the setting of
 * each names its action.
 */
public enum UnsavedDataTypes {
	/** secondary captures of the set-live function */
	SetLive(Config.impaxee.jvision.UNSAVEDDATA.SetLive, true),
	Markups(Config.impaxee.jvision.UNSAVEDDATA.Markups, false),
	KeyImages(Config.impaxee.jvision.UNSAVEDDATA.KeyImages, false),
	Registrations(Config.impaxee.jvision.UNSAVEDDATA.Registrations, false),
	Sessions(Config.impaxee.jvision.UNSAVEDDATA.Sessions, false);

	private final StringEntry action;

	private final boolean secondaryCapture;

	UnsavedDataTypes(StringEntry action, boolean secondaryCapture) {
		this.action = action;
		this.secondaryCapture = secondaryCapture;
	}

	/**
	 * The configured action; ASK_USER when none is configured.
	 */
	public UnsavedDataAction getAction() {
		String value = action.get();
		return value == null || value.isEmpty() ? UnsavedDataAction.ASK_USER : UnsavedDataAction.valueOf(value);
	}

	public boolean isUnsavedDataDiscarded() {
		return getAction() == UnsavedDataAction.DISCARD;
	}

	/**
	 * The types of secondary captures, named like the capture types of the series.
	 */
	public static UnsavedDataTypes[] getSecondaryCaptureTypes() {
		return Arrays.stream(values()).filter(type -> type.secondaryCapture).toArray(UnsavedDataTypes[]::new);
	}
}
