package com.dordarex.jvision.image;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.menu.AbstractExportDataAction;
import com.renvorio.pacs.impaxee.plugin.ExportForExternalAppDialog;
import com.renvorio.pacs.impaxee.plugin.ExportForExternalAppMode;
import com.renvorio.pacs.impaxee.plugin.ExportForExternalAppState;
import com.renvorio.pacs.impaxee.plugin.ManualPluginStarter;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.util.message.Message;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a display shows while it hands its data to an external application: "Waiting for" the
 * application, on black. It asks in an {@link ExportForExternalAppDialog} what to hand over; on
 * EXPORT it writes the frames of the chosen display sets to a new folder and starts the
 * application's command line with that folder as its last argument. When the command ends, or on
 * CANCELED, the display returns to the default plugin.
 */
public class ExternalAppWaitForImagesView extends View implements PropertyChangeListener {

	private static final ALogger log = ALogger.getLogger(ExternalAppWaitForImagesView.class);

	private final VisDisplayData displayData;

	/**
	 * The application's settings: name, processName, commandLine, exportMode.
	 */
	private final IConfigurationProvider application;

	private final IFrameObjectData frame;

	/**
	 * Never given pixels, so it paints the background only.
	 */
	private final ImageRenderer renderer;

	public ExternalAppWaitForImagesView(VisDisplayData displayData, IConfigurationProvider application) {
		this.displayData = displayData;
		this.application = application;
		this.frame = displayData.getDisplaySet().getOneObject();
		this.renderer = new ImageRenderer(frame);
	}

	public VisDisplayData getDisplayData() {
		return displayData;
	}

	/**
	 * Asks which data to hand over, in the modal dialog.
	 */
	public void openDialog() {
		new ExportForExternalAppDialog(this, application.getString("name"), application.getString("processName"),
			ExportForExternalAppMode.valueOf(application.getString("exportMode"))).getDialog().setVisible(true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void propertyChange(PropertyChangeEvent evt) {
		if (ExportForExternalAppState.EXPORT.getMode().equals(evt.getPropertyName())) {
			export((Iterable<IDisplaySet>) evt.getNewValue());
		} else if (ExportForExternalAppState.CANCELED.getMode().equals(evt.getPropertyName())) {
			returnToImages();
		}
	}

	private void export(Iterable<IDisplaySet> displaySets) {
		try {
			List<IFrameObjectData> frames = new ArrayList<IFrameObjectData>();
			for (IDisplaySet displaySet : displaySets) {
				frames.addAll(Arrays.asList(displaySet.getObjects()));
			}
			File folder = Files.createTempDirectory("export").toFile();
			AbstractExportDataAction.writeFrames(frames, folder);
			List<String> command = new ArrayList<String>(Arrays.asList(application.getString("commandLine").trim().split("\\s+")));
			command.add(folder.getPath());
			new ProcessBuilder(command).inheritIO().start().onExit().thenRun(() -> EventQueue.invokeLater(this::returnToImages));
		} catch (IOException | UncheckedIOException e) {
			log.error("Handing the images to " + application.getString("name") + " failed", e);
			Message.error(e, MessageFormat.format(Messages.getString("ExternalAppWaitForImagesView.Failed"), application.getString("name")));
			returnToImages();
		}
	}

	/**
	 * Starts the default plugin on the display, unless it shows something else by now.
	 */
	private void returnToImages() {
		VisData first = displayData.getVis(0);
		if (first != null && first.getView() == this) {
			new ManualPluginStarter(null, displayData.getVisDisplay()).start();
		}
	}

	@Override
	public IFrameObjectData getFrameData() {
		return frame;
	}

	@Override
	public IImageInformation getImageInformation() {
		return frame.getImageInformation();
	}

	@Override
	public Renderer getRenderer() {
		return renderer;
	}

	@Override
	protected String[] getLabel() {
		return new String[] { MessageFormat.format(Messages.getString("ExternalAppWaitForImagesView.Waiting"), application.getString("name")) };
	}
}
