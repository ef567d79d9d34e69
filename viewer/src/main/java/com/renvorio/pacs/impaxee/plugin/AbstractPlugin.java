package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.main.AbstractToolBarTabPanel;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.TabDefRecord;
import com.dordarex.jvision.toolbox.PluginToolbox;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.Container;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * This is the default implementation of the interface {@link IPlugin}. A new plugin should extend this class instead of extending directly the interface and thus needing to implement all methods
 * of this interface.
 * 
 */

public abstract class AbstractPlugin implements IPlugin {

	/**
	 * Logger named after the concrete subclass, not AbstractPlugin.
	 */
	protected final ALogger log = ALogger.getLogger(this.getClass());

	protected static final Set<IImageInformation.ImageClass> ALL_IMAGE_CLASSES = EnumSet.allOf(IImageInformation.ImageClass.class);

	private PIcon icon;

	private List<TabDefRecord> pluginPanelDefinitions;

	@Override
	public PIcon getIcon() {
		// Loaded on the first request and cached. A null result is loaded again on the next call.
		if (icon == null) {
			IconDefinition iconDef = getIconDefinition();
			icon = iconDef.loadIcon();
		}

		return icon;
	}

	@Override
	public PIcon loadIcon(String name, int iconHeight) {
		PIconFactory pif = IAIconFactory.create(iconHeight);
		return pif.loadIcon(getClass(), name);
	}

	@Override
	public String getRequiredHardwareID() {
		// no special hardware required
		return null;
	}

	@Override
	public boolean isForDiagnosticWorkstation() {
		return true;
	}

	@Override
	public String getVersion() {
		return Product.getVersionString();
	}

	@Override
	public boolean isSelectionMaster() {
		return false;
	}

	@Override
	public boolean noDisplayPlugin() {
		return false;
	}

	@Override
	public IPluginDataIncompatibility checkDataCompatibility(IDisplaySet displaySet) {
		// 1) check image classes
		IPluginDataIncompatibility incompatibility = ImageClassIncompatibility.checkCompatibility(displaySet, this.getSupportedImageClasses());
		// Additional requirements are checked only if the image classes pass, so only the first
		// incompatibility found is returned.
		if (incompatibility == null) {
			// 2) check additional requirements
			incompatibility = checkAdditionalDataCompatibility(displaySet);
		}
		return incompatibility;
	}

	/**
	 * Returns all image classes supported by this plugin. If a {@link IDisplaySet} contains images belonging to any other image class, the plugin won't work.
	 * 
	 * @return all supported image classes
	 */
	protected abstract Set<IImageInformation.ImageClass> getSupportedImageClasses();

	/**
	 * Checks any additional compatibility requirements for the given data set with this plugin. If the data set contains images incompatible to this plugin, the returned incompatibility needs
	 * to describe those images as large as possible, e.g., list all incompatible files or at least one file.
	 * 
	 * @param displaySet
	 *            the data set to check
	 * @return a data incompatibility for incompatible data sets or <code>null</code> if the data set is compatible
	 */
	protected abstract IPluginDataIncompatibility checkAdditionalDataCompatibility(IDisplaySet displaySet);

	@Override
	public boolean toolboxMandatory() {
		return false;
	}

	@Override
	public boolean showToolboxAtStart() {
		return true;
	}

	private boolean hasContext = false;

	@Override
	public void contextGained() {
		// Repeated gains without an intervening contextLost do nothing.
		if (hasContext) { // already active
			return;
		}

		// create plugin panels
		if (VisData.getLastModified() == null) // no data displayed yet
		{
			// hasContext stays false on these early returns, so a later call tries again.
			return;
		}

		// The tab records belong to the display plugin of the last modified view, not to this
		// plugin.
		IDisplayPlugin dplugin = VisData.getLastModified().getParent().getDisplayPlugin();
		pluginPanelDefinitions = dplugin.getTabRecords();
		if (pluginPanelDefinitions == null) {
			return;
		}
		JComponent pluginPane = getPluginPanels();

		manageToolboxOnContextGained(pluginPane);
		// get mandatory attribute
		JVision2.getMainFrame().getPluginToolbox().setDialogHideable(!this.toolboxMandatory());

		// Set last, after the toolbox has been filled or hidden.
		hasContext = true;
	}

	@Override
	public void contextLost(IDisplayPlugin displayPlugin) {
		if (!hasContext) {
			return;
		}

		// Cleared first, so contextLost does nothing again until a later contextGained gets
		// through.
		hasContext = false;
		manageToolboxOnContextLost(displayPlugin);
	}

	private JComponent getPluginPanels() {
		JTabbedPane pluginPane = null;
		JComponent selectedComponent = null;
		// A tabbed pane is created only if some record has a panel. Otherwise null is returned and
		// the toolbox gets hidden. If several records are selected, the last one wins.
		for (TabDefRecord tabDefRecord : pluginPanelDefinitions) {
			JComponent panel = (JComponent) tabDefRecord.tabComp;
			if (panel == null) {
				continue;
			}
			if (pluginPane == null) {
				pluginPane = ComponentFactory.instance.createTabbedPane();
			}
			pluginPane.addTab(tabDefRecord.tabTitle, panel);
			if (tabDefRecord.isSelected()) {
				selectedComponent = panel;
			}
		}
		if (pluginPane != null && selectedComponent != null) {
			pluginPane.setSelectedComponent(selectedComponent);
		}
		return pluginPane;
	}

	private void manageToolboxOnContextGained(JComponent newPluginPanels) {
		final PluginToolbox toolbox = JVision2.getMainFrame().getPluginToolbox();
		Container toolboxPanel = toolbox.getPluginContainer();
		// Old panels are removed even when there are no new ones.
		toolboxPanel.removeAll();

		// do we have to enable toolbox ?
		if (newPluginPanels != null) {
			toolboxPanel.add(newPluginPanels);
			toolboxPanel.revalidate();

			// attach after revalidate
			VisDisplay2 display = JVision2.getMainFrame().getLastModifiedDisplay();
			if (display != null) {
				toolbox.attachToDisplayOnContextGained(display);
			}
		} else {
			toolbox.setDialogVisible(false);

		}
	}

	private void manageToolboxOnContextLost(IDisplayPlugin displayPlugin) {
		final PluginToolbox toolbox = JVision2.getMainFrame().getPluginToolbox();
		Container toolboxPanel = toolbox.getPluginContainer();

		// do we have to save the current selected tab ?
		if (toolboxPanel.getComponentCount() > 0) {
			Component pane = toolboxPanel.getComponent(0);
			if (pane instanceof JTabbedPane) {
				displayPlugin.setSelectedTabIndex(((JTabbedPane) pane).getSelectedIndex());
			}
		}

		// Dialog state is saved while the panels are still in place.
		toolbox.saveDialogState();
		toolboxPanel.removeAll();

		// set the toolbox invisible after the panel has been removed
		toolbox.setDialogVisible(false);
	}

	@Override
	public AbstractToolBarTabPanel[] getTopToolBarComponents() {
		return null;
	}

	@Override
	public String[] getTopToolBarComponentTitles() {
		return null;
	}

	@Override
	public String getActionID() {
		// Action ID, name and description all derive from getPluginName().
		return PluginActions.getPluginActionID(getPluginName());
	}

	@Override
	public String getName() {
		return getPluginName().getPluginName();
	}

	@Override
	public String getDescription() {
		return getPluginName().getCaption();
	}

	@Override
	public String toString() {
		return getName();
	}

}
