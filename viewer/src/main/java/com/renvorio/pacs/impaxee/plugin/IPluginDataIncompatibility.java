package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.util.TextUtils;

/**
 * Describes the incompatibility of a certain display set with a given plugin to provide
 * additional information to the user.
 */
public interface IPluginDataIncompatibility {


	/**
	 * Non-localized text, used for logging and by toString in implementations such as
	 * ImageClassIncompatibility.
	 */
	String getMessage();

	/**
	 * Get a localized message describing the incompatibility in the user's GUI language.
	 * If this method returns <code>null</code>, no localized message is available.
	 *
	 * @return String
	 */
	String getLocalizedMessage();

	/**
	 * Concatenates the given <code>intro</code> string with the {@link #getLocalizedMessage() localized message},
	 * if available.
	 *
	 * @param intro introductory message, must not be <code>null</code> or blank
	 * @return String
	 * @see #getLocalizedMessage()
	 */
	default String getLocalizedMessageWithIntro(String intro) {
		String explanation = getLocalizedMessage();
		// With no localized explanation, only the intro is wrapped.
		if (explanation == null) {
			return TextUtils.concatenateAndWrap(intro);
		}
		return TextUtils.concatenateAndWrap(intro, explanation);
	}

}
