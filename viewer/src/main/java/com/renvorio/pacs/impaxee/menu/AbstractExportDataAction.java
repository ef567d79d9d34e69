package com.renvorio.pacs.impaxee.menu;

import com.renvorio.pacs.archive.Archive;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * A data action that exports the frames of its scope to a folder the user picks: each frame as a
 * grey PNG of its stored values beside a properties file of the same name with its DICOM
 * attributes, written as the image archive writes them. It reports how many frames it wrote.
 */
public abstract class AbstractExportDataAction extends AbstractPDataAction {

	private static final ALogger LOGGER = ALogger.getLogger(AbstractExportDataAction.class);

	public AbstractExportDataAction(String id) {
	}

	/**
	 * The title of the folder chooser.
	 */
	protected abstract String getActionTitle();

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider provider) {
		return new AbstractInnerPAction(scope, provider) {

			@Override
			public String getGroupName() {
				return "INTERNAL";
			}

			@Override
			public String getCaption() {
				return scope == null ? getActionTitle() : Messages.getString("AbstractExportDataAction.Scope." + scope.name());
			}

			@Override
			public String getToolTipText() {
				return getActionTitle() + ": " + getCaption();
			}

			@Override
			public boolean perform(Component uiComponent) {
				List<IFrameObjectData> frames = getFrames(scope, provider);
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle(getActionTitle());
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showSaveDialog(JVision2.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
					return false;
				}
				notifyActionPerformed();
				File folder = chooser.getSelectedFile();
				try {
					Message.info(MessageFormat.format(Messages.getString("AbstractExportDataAction.Written"), writeFrames(frames, folder), folder));
					return true;
				} catch (IOException | UncheckedIOException e) {
					LOGGER.error("Exporting to " + folder + " failed", e);
					Message.error(e, MessageFormat.format(Messages.getString("AbstractExportDataAction.Failed"), folder));
					return false;
				}
			}
		};
	}

	/**
	 * The frames of the scope (of the provider when the scope is null), each once: all frames of
	 * the studies for FullStudy and FullStudyGroup, else those of the scope's images in their order.
	 */
	public static List<IFrameObjectData> getFrames(PDataScope scope, PDataProvider provider) {
		Set<IFrameObjectData> frames = new LinkedHashSet<IFrameObjectData>();
		if (scope == PDataScope.FullStudy || scope == PDataScope.FullStudyGroup) {
			for (IStudyData study : getDataObjects(scope)) {
				for (ISeriesData series : study.getSeries()) {
					for (IImageObjectData image : series.getObjects()) {
						frames.addAll(Arrays.asList(image.frames()));
					}
				}
			}
		} else {
			for (VisData vis : scope != null ? getVisDatas(scope) : provider.getVisDatas()) {
				if (vis.getFrameData() != null) {
					frames.add(vis.getFrameData());
				}
			}
		}
		return new ArrayList<IFrameObjectData>(frames);
	}

	/**
	 * Writes each frame into the folder, which is made when missing: "&lt;SOP Instance UID&gt;.png"
	 * with its stored values and "&lt;SOP Instance UID&gt;.properties" with its attributes.
	 *
	 * @return the number of frames written
	 */
	public static int writeFrames(Collection<IFrameObjectData> frames, File folder) throws IOException {
		Files.createDirectories(folder.toPath());
		int count = 0;
		for (IFrameObjectData frame : frames) {
			Attributes attributes = frame.getDicomObject();
			String name = attributes.getString(Tag.SOPInstanceUID, "frame" + count).replaceAll("[^0-9A-Za-z.-]", "_");
			if (!ImageIO.write(frame.getRawDataContainer().getImage(), "png", new File(folder, name + ".png"))) {
				throw new IOException("No PNG writer for " + name);
			}
			Archive.writeAttributes(attributes, new File(folder, name + ".properties").toPath());
			count++;
		}
		return count;
	}
}
