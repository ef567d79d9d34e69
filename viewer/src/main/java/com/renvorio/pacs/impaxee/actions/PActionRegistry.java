package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.impaxee.cloneview.CloneViewMovementToggleAction;
import com.renvorio.pacs.impaxee.cloneview.CloneViewToggleAction;
import com.renvorio.pacs.impaxee.menu.ExportTeachingFileDataAction;
import com.renvorio.pacs.impaxee.menu.ExportTeachingFileGroupAction;
import com.renvorio.pacs.impaxee.navigation.ScrollbarScrollNextAction;
import com.renvorio.pacs.impaxee.navigation.ScrollbarScrollPreviousAction;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.impaxee.presentationstate.StorePresentationStateAction;
import com.renvorio.pacs.impaxee.valuemapping.suv.SUVActivatorDataActionProvider;
import com.renvorio.pacs.impaxee.windowingtree.WindowingTreeDataAction;
import com.dordarex.gui.dialog.StandardDialogButtonGroupAction;
import com.dordarex.jvision.image.TempLiveSyncAction;
import com.dordarex.jvision.image.VolumeCalculationAction;
import com.dordarex.jvision.toptoolbar.Loop4DNextAction;
import com.dordarex.jvision.toptoolbar.PluginAction;
import com.dordarex.jvision.vis.HotRegionPaintedAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of the viewer, by ID. On first use it creates each action class of the program once,
 * from the list in {@link #createActions()}, takes the data actions of each
 * {@link PDataActionProvider} there, and one plugin action per plugin of the PluginManager.
 */
public class PActionRegistry {

	private static Map<String, PAction> actions;

	private static List<PDataAction> dataActions;

	/**
	 * Every action of the program, one line each: add a line for a new action, or for a provider of
	 * data actions.
	 */
	private static void createActions() {
		register(new HotRegionPaintedAction());
		register(new Loop4DNextAction());
		register(new TempLiveSyncAction());
		register(new WindowingTreeDataAction());
		register(new CloneViewToggleAction());
		register(new CloneViewMovementToggleAction());
		register(new ScrollbarScrollNextAction());
		register(new ScrollbarScrollPreviousAction());
		register(new StandardDialogButtonGroupAction());
		register(new StorePresentationStateAction());
		register(new SUVActivatorDataActionProvider());
		register(new VolumeCalculationAction());
		register(new ExportTeachingFileDataAction());
		register(new ExportTeachingFileGroupAction());

		for (IPlugin plugin : PluginManager.getPlugins()) {
			register(new PluginAction(plugin));
		}
	}

	private static synchronized void ensureCreated() {
		if (actions == null) {
			actions = new LinkedHashMap<String, PAction>();
			dataActions = new ArrayList<PDataAction>();
			createActions();
		}
	}

	/**
	 * Adds the action; one with the same ID is replaced. An action that is an IEventListener also
	 * receives the application's events.
	 */
	public static synchronized void register(PAction action) {
		ensureCreated();
		actions.put(action.getID(), action);
		if (action instanceof IEventListener) {
			IEventEngine engine = EventEngineFactory.getInstance();
			engine.register(engine.createListenerProvider((IEventListener) action), ApplicationManagement.APPLICATION);
		}
	}

	/**
	 * Adds the data action and its action of each scope, under the ID "id@scope".
	 */
	public static synchronized void register(PDataAction dataAction) {
		ensureCreated();
		dataActions.add(dataAction);
		for (PDataScope scope : dataAction.getAvailableScopes()) {
			PAction action = dataAction.getAction(scope);
			actions.put(action.getID(), action);
		}
	}

	public static void register(PDataActionProvider provider) {
		for (PDataAction dataAction : provider.getDataActions()) {
			register(dataAction);
		}
	}

	/**
	 * The action with the ID, or null.
	 */
	public static synchronized PAction getAction(String id) {
		ensureCreated();
		return actions.get(id);
	}

	/**
	 * All actions, data actions' scoped ones included, in the order they were added.
	 */
	public static synchronized List<PAction> getActions() {
		ensureCreated();
		return new ArrayList<PAction>(actions.values());
	}

	public static synchronized List<PDataAction> getDataActions() {
		ensureCreated();
		return new ArrayList<PDataAction>(dataActions);
	}
}
