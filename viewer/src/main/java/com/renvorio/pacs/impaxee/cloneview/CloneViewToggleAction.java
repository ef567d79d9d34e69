/*
 * Starts and stops a separate clone view Java process, guarded by the CLONE_VIEW license. To
 * start, perform writes the CloneView class from resources into the platform configuration
 * directory, launches it there and keeps a ScreenListener in the static screenListener field,
 * which CloneViewMovementToggleAction also reads. The listener writes screen geometry to the
 * process's input whenever a watched screen moves or resizes. A daemon thread reads geometry lines
 * back and stores them as last locations. When the process output ends, that thread unregisters
 * the listener, clears the field, releases the license and fires a selection change.
 */
package com.renvorio.pacs.impaxee.cloneview;

import com.renvorio.pacs.base.lic.ILicense;
import com.renvorio.pacs.base.lic.LicenseManagerFactory;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;

public class CloneViewToggleAction extends SelectablePAction implements IEventListener {

	private static final String ID = "SCREEN_CAST";
	private static final ALogger log = ALogger.getLogger(CloneViewToggleAction.class);
	/**
	 * Set when a process is launched and cleared by the reader thread or on application shutdown.
	 * Whether it is set is this action's selection state.
	 */
	static volatile ScreenListener screenListener;

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return PAction.GENERAL_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("CloneViewToggleAction.Caption");
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("CloneViewToggleAction.ToolTip");
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		// A running process is only destroyed here. The field is cleared later by the reader
		// thread, once the process output ends.
		if (CloneViewToggleAction.screenListener != null) {
			CloneViewToggleAction.screenListener.shutdown();
		} else {
			try {

                // Without a license the launch stops and returns false. A license that was
                // acquired is released only in ScreenListener.run, after the process ends.
                ILicense license = LicenseManagerFactory.getInstance().getLicense("CLONE_VIEW");
                if (license == null){
                    log.warn("No valid license for CloneView found.");
                    return false;
                }

				// The class file is written into the configuration directory, which is also the
				// process working directory, so the classpath "." finds it.
				storeToTemp(this.getClass().getClassLoader().getResourceAsStream("/CloneView.class"),
						new File(Platform.getConfigurationLocation().getURL().getFile() + File.separator
								+ "CloneView.class"));

				List<String> params = new ArrayList<String>();
				
				String[] pos1 = Config.impaxee.workstation.MONITORS.CloneView.LastLocation1.get().split(",");
				String[] pos2 = Config.impaxee.workstation.MONITORS.CloneView.LastLocation2.get().split(",");
				
				// The process runs on the current JRE's javaw with a fixed 128 MB heap. Its
				// arguments are the quality value followed by the four stored location values of
				// each enabled monitor, so LastLocation1 "0,0,800,600" adds 0, 0, 800, 600.
				params.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "javaw.exe");
				params.add("-Xms128m");
				params.add("-Xmx128m");
				params.add("-cp");
				params.add(".");
				params.add("CloneView");
				params.add(Long.toString(Config.impaxee.workstation.MONITORS.CloneView.Quality.get()));
				if (Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get()) {
					params.addAll(Arrays.asList(pos1));
				}
				if (Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get()) {
					params.addAll(Arrays.asList(pos2));
				}
				ProcessBuilder pb = new ProcessBuilder(params);
				pb.directory(new File(Platform.getConfigurationLocation().getURL().getFile()));
				pb.redirectError(ProcessBuilder.Redirect.INHERIT);
				Process process = pb.start();

				// The field must be set before init, because init registers the listener by
				// reading screenListener rather than this instance.
				CloneViewToggleAction.screenListener = new ScreenListener(process);
				CloneViewToggleAction.screenListener.init();
			} catch (IOException e) {
				log.error("CloneView failed", e);
			}
		}
		return true;
	}

	private void storeToTemp(InputStream resource, File outputFile) throws IOException {
		if (outputFile.exists()) {
			outputFile.delete();
		}
        OutputStream outputStream = Files.newOutputStream(outputFile.toPath());
		StreamUtil.copyStreamSimple(resource, outputStream);
		outputStream.flush();
		outputStream.close();
		resource.close();
	}

	public boolean handleEvent(IEvent event) {
		// On shutdown the process is destroyed and the field cleared at once, without waiting for
		// the reader thread.
		if (event.getEventID() == ApplicationManagement.APP_PREPARE_SHUTDOWN) {
			if (screenListener != null) {
				screenListener.shutdown();
				screenListener = null;
			}
			return true;
		}
		return false;
	}

	public IListenerSynchronization getSync() {
		return null;
	}

	class ScreenListener implements ComponentListener, Runnable {

		private Process subProgramm = null;
		private PrintStream outputStream = null;
		private BufferedReader reader = null;
		/**
		 * Starts true. Each enableCloneViewMovement call flips it and sends "toggle" to the
		 * process.
		 */
		private boolean lockCloneViewMovement = true;

		public ScreenListener(Process process) {
			subProgramm = process;
			outputStream = new PrintStream(subProgramm.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(subProgramm.getInputStream()));
			// The current geometry is sent at once, so the process has positions before any move
			// or resize event.
			notifySize();
		}

		/**
		 * Registers the resize/move listeners
		 */
		public void init() {
			List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
			if (Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get()) {
				screens.get(0).addComponentListener(screenListener);
			}
			// The second screen is watched only if it exists. The first screen is indexed whenever
			// Monitor1 is enabled.
			if (Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get() && screens.size() > 1) {
				screens.get(1).addComponentListener(screenListener);
			}
			// The reader runs as a daemon thread at minimum priority, so it does not keep the JVM
			// alive.
			Thread t = new Thread(this, "CloneView");
			t.setDaemon(true);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}

		@Override
		public void componentResized(ComponentEvent e) {
			notifySize();
		}

		@Override
		public void componentMoved(ComponentEvent e) {
			notifySize();
		}

		public void shutdown() {
			if (subProgramm != null) {
				try {
					subProgramm.destroy();
				} catch (Exception e) {
					log.warn("Could not terminate copying process", e);
				}
				subProgramm = null;
			}
		}

		@Override
		public void componentShown(ComponentEvent e) {
		}
		
		public boolean isLockCloneViewMovement() {
			return this.lockCloneViewMovement;
		}

		@Override
		public void componentHidden(ComponentEvent e) {
		}

		/**
		 * Notifies the sub-process of the location and size of the monitors
		 */
		private void notifySize() {
			List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
			List<Rectangle> rectangles = new ArrayList<Rectangle>();

			// Add to list of rectangles to notify about, depending on config
			if (Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get()) {
				Rectangle rect1 = new Rectangle(screens.get(0).getLocationOnScreen());
				rectangles.add(rect1);
				rect1.width = screens.get(0).getWidth();
				rect1.height = screens.get(0).getHeight();
			}

			if (screens.size() > 1 && Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get()) {
				Rectangle rect2 = new Rectangle(screens.get(1).getLocationOnScreen());
				rectangles.add(rect2);
				rect2.width = screens.get(1).getWidth();
				rect2.height = screens.get(1).getHeight();
			}

			// Transform to readable value
			if (!rectangles.isEmpty()) {
				StringBuilder params = new StringBuilder();
				// Each rectangle becomes x,y,width,height. With two rectangles every group is
				// followed by a comma, giving "0,0,1920,1080,1920,0,1920,1080,".
				for (Rectangle el : rectangles) {
					params.append(el.x).append(',').append(el.y).append(',').append(el.width).append(',')
							.append(el.height);
					if (rectangles.size() > 1)
						params.append(',');
				}
				outputStream.println(params.toString());
				outputStream.flush();
			}
		}

		@Override
		public void run() {

			while (true) {
				try {
					// readLine returns null when the process output closes, for example after the
					// process exits or is destroyed, and this ends the loop.
					for (String line; (line = reader.readLine()) != null;) {
						String[] positions = line.split(",");
						// Four or more fields update LastLocation1 from fields 0-3. Exactly eight
						// fields also update LastLocation2 from fields 4-7. perform passes both
						// back as arguments on the next launch.
						if (positions.length >= 4) {
							Config.impaxee.workstation.MONITORS.CloneView.LastLocation1.set(StringUtils.join(new Object[] {
							positions[0], positions[1], positions[2], positions[3] }, ','));
						}
						if (positions.length == 8) {
							Config.impaxee.workstation.MONITORS.CloneView.LastLocation2.set(StringUtils.join(new Object[] {
							positions[4], positions[5], positions[6], positions[7] }, ','));
						}
					}
				} catch (IOException e) {
					log.error("Reading/Parsing error", e);
					// After a read error the outer loop reads again instead of running the
					// cleanup.
					continue;
				}
				// The listener is removed from every screen, not only from the screens it was
				// registered on.
				for (VisScreen2 screen : JVision2.getMainFrame().getScreens()) {
					screen.removeComponentListener(this);
				}
				CloneViewToggleAction.screenListener = null;
                LicenseManagerFactory.getInstance().releaseLicense("CLONE_VIEW");
				fireSelectionChanged();
				break;
			}

		}

		public void enableCloneViewMovement() {
			this.lockCloneViewMovement = !this.lockCloneViewMovement;
			outputStream.println("toggle");
			outputStream.flush();

		}
	}

	@Override
	public boolean isAvailable() {
		// The action is unavailable unless at least one monitor is set for cloning and the license
		// ID is supported.
		if (!Config.impaxee.workstation.MONITORS.CloneView.Monitor1.get() && !Config.impaxee.workstation.MONITORS.CloneView.Monitor2.get())		
			return false;
        return LicenseManagerFactory.getInstance().isLicenseIDSupported("CLONE_VIEW");
	}

	@Override
	public boolean isSelected() {
		return CloneViewToggleAction.screenListener != null;
	}
}
