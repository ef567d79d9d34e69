package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformerProvider;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfoListener;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.IDisplaySynchronizationListener;
import com.renvorio.pacs.impaxee.sync.SynchronizationSupport;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.main.TabDefRecord;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.awt.Dimension;
import java.util.List;
import java.util.Set;

/**
 * {@link IDisplayPlugin} describes the basic functionality of a display plug-in, which represents the actual
 * implementation that is associated to 'something' visible.
 */
public interface IDisplayPlugin extends IMouseModeInfoListener, IWorldToWorldTransformerProvider {

	/**
	 * Creates the views for a particular data object and size. The views are created and returned as matrix.
	 *
	 * @param displaySet
	 *            the actual display set for which available views should be created and returned.
	 * @param dim
	 *            the x/y size of the view in pixel
	 * @param actMode
	 *            the actual activation mode (full screen, insert screen etc.) so that the plugin can decide how many
	 *            views it creates.
	 *
	 * @return the views as matrix. The size of the matrix (columns/rows) must fit to the given size and activation
	 */
	View[][] createDisplayViews(IDisplaySet displaySet, Dimension dim, ActivationMode actMode);


	/**
	 * Whether this plugin's views can be layered. No contract beyond the boolean is defined here.
	 */
	boolean isLayerable();

	/**
	 * Plain reusability flag; checkReusability gives the detailed answer for a specific display
	 * set and activation mode.
	 */
	boolean isReusable();

	/**
	 * Checks if this plugin can be re-used (can display newDisplaySet properly).
	 *
	 * @param newDisplaySet the new display set
	 * @param actMode activation mode
	 * @return PluginReusability
	 */
	PluginReusability checkReusability(IDisplaySet newDisplaySet, ActivationMode actMode);

	/**
	 * Called if the plug-in has to be closed
	 */
	void cleanUp();


	/**
	 * Provide Information for the tab options. If no GUI is needed the list must be empty (not NULL!)
	 */
	List<TabDefRecord> getTabRecords();

	/**
	 * Set selected tab index
	 */
	void setSelectedTabIndex(int index);


	/**
	 * Returns an array of needed toolbar components or null if nothing is needed
	 *
	 * @return array of toolbar components or null
	 */
	IToolBarTabPanel[] getToolBarComponents();


	/**
	 * Whether the display should switch to fullscreen when this plugin starts.
	 */
	boolean wantsFullscreenOnStart();


	/**
	 * Returns the mode information stored in this plugin. Value might change from time to time.
	 */
	IMouseModeInfo getMouseModeInfo();

	/**
	 * @return Plugin-specific navigation functionality
	 */
	IPluginNavigationHandlers getNavigationHandlers();


	/**
	 * Returns the global actions that are invalid for this plugin; counterpart of
	 * getInvalidDisplayToolbarActions.
	 */
	List<PAction> getInvalidGlobalActions();


	/**
	 * Returns the display toolbar actions which are invalid for this plugin.
	 *
	 * @return invalid display toolbar actions
	 */
	List<PAction> getInvalidDisplayToolbarActions();


	/**
	 * Checks if the measuring actions should be available for this plugin or not.
	 *
	 * @return true if measuring actions are available for this plugin, false otherwise
	 */
	boolean isMeasuringAllowed();


	/**
	 * Describes if the plugin itself can handle layout changes or if the layout changes should be done in contrast via
	 * the PluginStarter.
	 *
	 * @return boolean value describing if the plugin handles layout changes itself
	 */
	boolean isAbleToHandleLayoutChanges();

	/**
	 * Decides whether a display toolbar should be shown.
	 *
	 * @return true, if the toolbar is always handed over, false if it is not handed over ever
	 */
	boolean wantsDisplayToolbar();

	/**
	 * Decides whether a scrollbar is available.
	 *
	 * @return true if a scrollbar is available, otherwise false
	 */
	boolean wantsScrollbar();


	/**
	 * Let the plugin handle the data changed event.
	 *
	 * @param evt the event
	 * @param newData the new data
	 */
	void handleTEvent(TEvent evt, Object newData);


	/**
	 * Let the plugin tell if the plugin aggregates display sets.
	 *
	 * @return true, if the plugin can aggregate display sets
	 */
	boolean isAggregating();


	/**
	 * Let the plugin return a preferred layout for the visualization of the data object. Return null if there is no
	 * preferrence.
	 */
	Dimension getPreferredVisLayout();


	/**
	 * Let the plugin return a special layout for the visualization. Return null if there is none.
	 */
	LytDisplay getSpecialLayout();


	/**
	 * Returns the loaded DisplaySets/images currently needed by the plugin. If the plugin/handler uses only one
	 * DisplaySet, a one-element set can/should be used.
	 *
	 * @return Set&lt;IDisplaySet&gt;
	 */
	Set<IDisplaySet> getDisplaySets();

	/**
	 * Returns a List with PlugIn-internal actions for the ButtonDisplayContextMenu.
	 *
	 * @param view2 the actual parent view
	 * @return actions to display in the context menu
	 */
	List<PAction> getPluginContextMenuButtonActions(View view2);


	/**
	 * Returns a List with PlugIn-internal actions for the TextDisplayContextMenu.
	 *
	 * @param view2 the actual parent view
	 * @return actions to display in the context menu
	 */
	List<PAction> getPluginContextMenuTextActions(View view2);

	/**
	 * Let's the Plugin decide whether any additional screenshot-images should be generated.
	 *
	 * @param pDataScope the scope of the created images
	 * @return {@link List} of additional images
	 */
	List<VisData> getSecondaryCaptureVisDatas(PDataScope pDataScope);


	/**
	 * Indicate if simple animation is supported by this plugin.
	 *
	 * @return true if simple animation is supported
	 */
	boolean simpleAnimate();


	/**
	 * Return the supported synchronization type
	 *
	 * @return the synchronization support
	 */
	SynchronizationSupport getSynchronizationSupport();


	/**
	 * Plugin gets informed about occurring synchronization events. Each plugin is free to react to these events.
	 *
	 * @return the listener callback
	 */
	IDisplaySynchronizationListener getSynchronizationListener();


	/**
	 * The method is called after a synchronization / animation hangup was completed. The plugin may undo special things
	 * done, when a hangup was activated. Also the views of the plugin shall be redrawn after hangup.
	 */
	void notifyHangupCompleted();

	/**
	 * Gets the status icon for this plugin.
	 *
	 * @return status icon
	 */
	PIcon getStatusIcon();


	/**
	 * @return {@code true} if the plugin supports 4D data; {@code false} otherwise
	 */
	boolean support4D();

	/**
	 * This getter shall be called to access the {@link I4DProperties} of this plugin.
	 * It may only be called for plugins, which return <code>true</code> from {@link #support4D()}.
	 *
	 * @return the 4D properties of this plugin
	 */
	I4DProperties get4DProperties();

}
