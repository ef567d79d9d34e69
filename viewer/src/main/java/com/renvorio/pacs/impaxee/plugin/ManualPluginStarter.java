/*
 * Starts a plugin on a display only after the plugin accepts the display's current display set. On
 * an incompatibility it logs the technical message at debug level, shows the user a localized
 * message introduced by the plugin description, reverts to the previous plugin and stops.
 * Otherwise the base start runs, and then the display's first vis becomes the last modified one so
 * the plugin toolbox attaches to it. An EMPR plugin given an initial display state with a
 * preferred orientation is then moved to that orientation.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.text.MessageFormat;

/**
 * Plugin starter that checks for data compatibility before handling the plugin start.
 */
public class ManualPluginStarter extends PluginStarter {
	
	private static final ALogger	LOGGER	= ALogger.getLogger(ManualPluginStarter.class);


	public ManualPluginStarter(IPlugin plugin, VisDisplay2 display) {
		super(plugin, display);
	}


	public ManualPluginStarter(IPlugin plugin, VisDisplay2 display, IDisplayState initialDisplayState) {
		super(plugin, display, initialDisplayState);
	}


	@Override
	protected void executeAction() {
		// A null plugin skips the check and goes straight to the base start.
		if (plugin != null) {
			IPluginDataIncompatibility incompatibility = plugin.checkDataCompatibility(display.getData().getDisplaySet());
			if (incompatibility != null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Incompatible display set for plugin {}: {}", plugin.getName(), incompatibility.getMessage());
				}
				
				// action could not be executed, let's inform the user
				String intro = MessageFormat.format(Messages.getString("PluginStarter.UnsupportedData.Message"), plugin.getDescription());
				String message = incompatibility.getLocalizedMessageWithIntro(intro);
				
				Message.info(message);
				revertToPreviousPlugin();
				return;
			}
		}
		super.executeAction();
		/* make the first vis of this display the last modified one, because the plugin
		 * toolbox is attached to the last modified display
		 */
		if (display.getVisViewCount() > 0) {
			Vis2 vis = display.getVisView(0);
			vis.makeTheLastModified();
		}

		VisDisplay2 vd = JVision2.getMainFrame().getLastModifiedDisplay();


		JVision2.getMainFrame().getPluginToolbox().attachToDisplayOnPluginStart(vd, vd.getData().getPlugin(), getActivationMode());

		if (initialDisplayState != null && plugin != null) {

			if (plugin.getPluginName() == PluginName.EMPR) {

				Orientation preferredOrientation = initialDisplayState.getPreferredOrientation();
				if (preferredOrientation != null) {
					// The orientation's enum ordinal is used as the navigation position.
					display.setNavigationPosition(preferredOrientation.ordinal());
				}
			}
		}
	}
}
