package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.dordarex.jvision.main.AbstractToolBarTabPanel;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplayData;

/**
 * {@link IPlugin}s which represent the actual implementation of diverse plug-ins where each of them provides different 
 * functionality. 
 *
 */
public interface IPlugin {
	
	/**
	 * Extension point for registering of plug-ins
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.Plugin";
	
	/**
	 * Returns an instance of the icon with the given name. The dimension
	 * must be given. If necessary the icon is scaled to the needed size.
	 * If '-1' is given as dimension the original size is returned.
	 * 
	 * @return the desired icon
	 */
	public PIcon loadIcon(String name, int size);


	/**
	 * Returns the current version of the plugin. The numbering should follow
	 * the following scheme:<br/>
	 * [major].[minor].[service]
	 * 
	 * @return plug-in version
	 */
	public String getVersion();
	
	
	/**
	 * Used in debug logging, for example when ManualPluginStarter rejects a display set.
	 */
	String getName();
	
	
	/**
	 * Compared by identity in isDefaultPlugin and against EMPR in ManualPluginStarter, so it must
	 * return the shared PluginName constant.
	 */
	PluginName getPluginName();


	/**
	 * @return the description message
	 */
	public String getDescription();

	/**
	 * Plugin icon; getIconDefinition describes how an icon is located.
	 */
	public PIcon getIcon();

	/**
	 * Returns whether this plugin needs no display.
	 *
	 * @return true when no display is needed
	 */
	public boolean noDisplayPlugin();
	
	
	/**
	 * Gives the definitions how to load the first icon for the plugin. Plugins can either specify an specific icon name
	 * or the name of a class. The class is utilized to determine the package name. The package is then used to load the
	 * icon from the jar located in this package. If neither a specified icon name nor a defining class is provided,
	 * <code>null</code> is returned instead.
	 *
	 * @return icon definition or <code>null</code> if none is needed
	 */
	public IconDefinition getIconDefinition();


	/**
	 * Tells if the plugin is interested to be the current selection master for all components that want to listen to it.
	 * 
	 * @return true if the plugin is interested in the selection event
	 */
	public boolean isSelectionMaster();


	/**
	 * Creates a new display plug-in instance.
	 * 
	 * @return a new display plug-in instance
	 */
	public IDisplayPlugin createDisplayPlugin(VisDisplayData vdd);
	
	
	/**
	 * Creates a new display plug-in instance with additional preset {@link IDisplayState}. By default the state is
	 * ignored and {@link #createDisplayPlugin(VisDisplayData)} is used.
	 *
	 * @param initialDisplayState the initial display state
	 * @return a new display plug-in instance
	 */
	default IDisplayPlugin createDisplayPlugin(VisDisplayData vdd, IDisplayState initialDisplayState) {
		// The initial state is dropped here; a plugin that needs it must override this overload.
		return createDisplayPlugin(vdd);
	}
	
	
	/**
	 * Determines if the given display set is suitable for this plugin, i.e. if the data compatibility is valid.
	 *
	 * @param ds the display set which should be checked
	 * @return true if the data compatibility is valid otherwise false
	 */
	default boolean areDataSuitable(IDisplaySet ds) {
		// Any non-null incompatibility, whatever its content, makes the data unsuitable.
		return checkDataCompatibility(ds) == null;
	}
	
	
	/**
	 * Determines the incompatibility of the given display set.
	 *
	 * @param displaySet the display set which should be checked
	 * @return {@link IPluginDataIncompatibility} or <code>null</code> if the display set is compatible
	 */
	IPluginDataIncompatibility checkDataCompatibility(IDisplaySet displaySet);
	

	/**
	 * @return true if the toolbox should be open at start
	 */
	public boolean showToolboxAtStart();


	/**
	 * @return true if the toolbox is mandatory for the plugin
	 */
	public boolean toolboxMandatory();


	/**
	 * Is called if the plug-in has get the current context. Must be implemented
	 * by the plug-in.
	 */
	public void contextGained();


	/**
	 * This method is called when the context to the plugin gets lost for any reason.
	 *
	 * @param dPlugin the plugin which will regain the context
	 */
	public void contextLost(IDisplayPlugin dPlugin);
	
	
	/**
	 * Returns a plugin identifier for pre-licensing check (e.g. "HDR").
	 *
	 * @return the module for pre-licensing check
	 */
	public String getLicensingPluginID();

	
	/**
	 * Returns <code>true</code> if the plugin name is {@link PluginName#DEFAULT}.
	 */
	default boolean isDefaultPlugin() {
		// Identity comparison, not equals.
		return getPluginName() == PluginName.DEFAULT;
	}


	/**
	 * <p>Returns <code>true</code> if this plug-in is available for the diagnostic workstation(s) only.</p>
	 */
	public boolean isForDiagnosticWorkstation();
	
	
	/**
	 * <p>Getting the id of the required hardware key by the plug-in <code>null</code> if no hardware-key is required for
	 * the plug-in.</p>
	 */
	String getRequiredHardwareID();


	/**
	 * @return The plugin specific top toolbar components.
	 * @see #getTopToolBarComponentTitles()
	 */
	AbstractToolBarTabPanel[] getTopToolBarComponents();
	
	/**
	 * @return The titles of @see #getTopToolBarComponents().
	 */
	String[] getTopToolBarComponentTitles();
	
	/**
	 * Get the TopToolbar component's action ID.
	 * 
	 * @return The ID
	 */
	String getActionID();
	
}
