package com.dordarex.jvision.actioncontext;

import com.dordarex.jvision.vis.VisDisplayData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tells whoever shows actions (toolbars, menus) that the display the actions work on, or its
 * plugin or data, changed, so that they show the actions' enabled and selected states anew.
 */
public class ActionContextManager {

	public static final ActionContextManager singleton = new ActionContextManager();

	private final List<Consumer<VisDisplayData>> listeners = new CopyOnWriteArrayList<Consumer<VisDisplayData>>();

	public void addContextListener(Consumer<VisDisplayData> listener) {
		listeners.add(listener);
	}

	/**
	 * @param context the data of the display that changed
	 */
	public void contextChanged(VisDisplayData context) {
		for (Consumer<VisDisplayData> listener : listeners) {
			listener.accept(context);
		}
	}
}
