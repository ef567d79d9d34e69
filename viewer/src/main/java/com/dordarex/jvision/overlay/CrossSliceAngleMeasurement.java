package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.image.View;
import com.dordarex.util.message.Message;

/**
 * The angle measurements of a view, copied to be pasted on another view. This viewer has no
 * angle measurement tool yet, so a view holds none: newInstance finds nothing to copy.
 */
public class CrossSliceAngleMeasurement {

	/**
	 * The angle measurements of the view, or null when it has none.
	 */
	public static CrossSliceAngleMeasurement newInstance(View view) {
		return null;
	}

	public static void showPasteWarningDialog(String message) {
		Message.warning(Messages.getString("CrossSliceAngleMeasurement.PasteFailure.Title"), message);
	}

	/**
	 * Adds the copied measurements to the view.
	 */
	public void paste(View view) {
	}
}
