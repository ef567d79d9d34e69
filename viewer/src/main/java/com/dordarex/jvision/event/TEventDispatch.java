package com.dordarex.jvision.event;

import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

/**
 * Delivers events synchronously: when sendEvent returns, every view of the main window has
 * handled the event.
 */
public class TEventDispatch {

	/**
	 * Sends the event with its data to the views of the display, in all runs.
	 */
	public static void sendEventToVis(VisDisplay2 display, TEvent event, Object data, int dumpLevel) {
		for (VisData vis : display.getData().getVisInAllRuns()) {
			vis.getView().handleTEvent(event, data, dumpLevel);
		}
	}

	/**
	 * Sends the event with its data to the views of every display of the main window, in all runs.
	 */
	public static void sendEvent(TEvent event, Object data) {
		MainFrame2 frame = JVision2.getMainFrame();
		if (frame == null) {
			return;
		}
		for (VisDisplay2 display : frame.getAllDisplays()) {
			sendEventToVis(display, event, data, 0);
		}
	}
}
