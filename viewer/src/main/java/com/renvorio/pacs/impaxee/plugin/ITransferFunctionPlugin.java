package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.listtext.swingx.controls.CaseInsensitiveComparator;
import com.dordarex.base.data.ITransferFunctionDefinition;
import com.dordarex.jvision.image.View;

import java.util.List;
import java.util.Map;

/**
 * Interface for plugins which manage transfer functions
 */
public interface ITransferFunctionPlugin extends IPlugin {
	
	public static final String NUK2D = "NUK2D";
	
	/**
	 * Returns the default transfer functions as a map. The key is the region name and the value is a list of
	 * transfer functions.
	 * 
	 * @return a map of default transfer functions or <code>null</code> if the plug-in uses dynamically generated
	 *            transfer functions
	 */
	Map<String, ? extends List<? extends ITransferFunctionDefinition>> getDefaultTFs();
	
	
	/**
	 * Returns the default transfer function names for the specified region.
	 *
	 * @param regionName the region name, nullable
	 * @return sorted sequence of transfer function names, may be empty
	 */
	default String[] getDefaultTransferFunctionNames(String regionName) {
		// A null map or a region without an entry gives an empty array, never null.
		Map<String, ? extends List<? extends ITransferFunctionDefinition>> defaultTFs = getDefaultTFs();
		if (defaultTFs != null) {
			List<? extends ITransferFunctionDefinition> definitions = defaultTFs.get(regionName);
			if (definitions != null) {
				// Names are sorted case-insensitively into a new array on each call, so callers
				// may modify it.
				return definitions.stream()
					.map(ITransferFunctionDefinition::getName)
					.sorted(CaseInsensitiveComparator.INSTANCE)
					.toArray(String[]::new);
			}
		}
		return new String[0];
	}
	
	
	/**
	 * Sets the region to which the plugin has to adjust its menues or transfer functions.
	 * 
	 * @param regionName
	 *            the name of the region
	 */
	void setRegion(String regionName);


	/**
	 * This method is called, when the user selected the action to change the transfer function of a currently active
	 * view. The region name and the name of the selected transfer function from the transfer function menu
	 * ({@link #getDefaultTFs()}) are forwarded to the plugin.
	 *
	 * @param regionName the name of the actual region
	 * @param tfName the unique name of the selected transfer function
	 * @param aView the actual view
	 * @param aMember the actual handler this view belongs to
	 * @return <code>true</code> if the action should be handled as an user action
	 */
	boolean selectTransferFunction(String regionName, String tfName, View aView, Object aMember);
	
	
}
