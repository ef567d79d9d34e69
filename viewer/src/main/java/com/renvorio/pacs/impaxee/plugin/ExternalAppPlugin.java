/*
 * Wraps one configured external application as a plugin, taking its name, description and action
 * ID from the application's "name" setting. A display that activates it gets a one-by-one grid
 * holding a single wait view. The view's dialog is queued to open on the Swing event thread after
 * the grid has been returned. The plugin accepts all image classes.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ExternalAppWaitForImagesView;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.Set;

/**
 * Hands the data of a display to an external application, an item of the setting
 * impaxee.jvision.PLUGINS.externalApplication: while it runs, the display shows an
 * {@link ExternalAppWaitForImagesView}, which asks what to hand over.
 */
public class ExternalAppPlugin extends AbstractPlugin {

	/**
	 * The application's configuration item, which getName reads on each call without caching the
	 * name.
	 */
	private final IConfigurationProvider application;

	public ExternalAppPlugin(IConfigurationProvider application) {
		this.application = application;
	}

	@Override
	public PluginName getPluginName() {
		return PluginName.EXTERNAL_APP;
	}

	@Override
	public String getName() {
		return application.getString("name");
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public String getActionID() {
		// Adding the name gives each configured application its own action ID; an application
		// named Viewer, for example, gets the base ID followed by "_Viewer".
		return super.getActionID() + "_" + getName();
	}

	@Override
	public IconDefinition getIconDefinition() {
		return new IconDefinition("plugin_external_app.svg", ExternalAppPlugin.class);
	}

	@Override
	public IDisplayPlugin createDisplayPlugin(VisDisplayData vdd) {
		return new AbstractDisplayPlugin(vdd, this) {

			@Override
			public View[][] createDisplayViews(IDisplaySet displaySet, Dimension dim, ActivationMode actMode) {
				ExternalAppWaitForImagesView view = new ExternalAppWaitForImagesView(visDisplayData, application);
				// With invokeLater, the dialog opens only after createDisplayViews has returned
				// and the display has taken the view, not while the display is still building its
				// views.
				EventQueue.invokeLater(view::openDialog);
				return new View[][] { { view } };
			}

			@Override
			public IToolBarTabPanel[] getToolBarComponents() {
				return null;
			}

			@Override
			public Dimension getPreferredVisLayout() {
				return null;
			}

			@Override
			protected MultiSeriesSupport getMultiSeriesSupport() {
				return MultiSeriesSupport.NONE;
			}
		};
	}

	@Override
	public String getLicensingPluginID() {
		return null;
	}

	@Override
	protected Set<IImageInformation.ImageClass> getSupportedImageClasses() {
		return ALL_IMAGE_CLASSES;
	}

	@Override
	protected IPluginDataIncompatibility checkAdditionalDataCompatibility(IDisplaySet displaySet) {
		return null;
	}
}
