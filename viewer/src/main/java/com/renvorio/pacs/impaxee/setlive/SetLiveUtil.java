/*
 * Turns the state of a display plugin into a secondary capture image and later brings that state
 * back. createSecondaryCapture renders the plugin's views into one series and stores the plugin's
 * attributes, a reference to the source frame and a frame-selection bit set in private DICOM
 * elements of its first object. For the reverse path, the SC must sit in a Session hanging:
 * setLive reads those elements back, finds the source display set by the referenced SOP instance
 * UID, and re-hangs it in the display. It then restores the frame selection and starts the plugin
 * through SetLivePluginStarter, which finally calls restorePluginState. A static flag and a config
 * value are raised around an action so that displays scheduled during it run in new-snapshot mode.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.impaxee.plugin.PluginStarter;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.ISecondaryCapture;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.SecondaryCapture;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.EventQueue;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class SetLiveUtil {

	/**
	 * Written into a private element of each created capture.
	 */
	public static final String VERSION = "1.2";
	
	/**
	 * Second ImageType value that marks a capture as Set Live; isSetLiveSecondaryCapture matches
	 * it exactly.
	 */
	private static final String IMAGE_TYPE = "SET LIVE";

	private static ALogger log = ALogger.getLogger(SetLiveUtil.class);
	
	/**
	 * Read by scheduleSetLiveIfCapable; set to true only while
	 * performAutoSetLiveForNewSessionSnapshot runs its action.
	 */
	private static boolean isPerformingAutoSetLiveForNewSessionSnapshot;

	private SetLiveUtil() {
	}
	
	/**
	 * Returns null unless the plugin implements ISetLivePlugin and offers at least one view; the
	 * stored width and height come from the first view only.
	 */
	public static ISetLiveData captureSetLiveData(VisDisplay2 vd) {
		VisDisplayData vdData = vd.getData();
		IDisplayPlugin displayPlugin = vdData.getDisplayPlugin();
		if (!(displayPlugin instanceof ISetLivePlugin)) {
			return null;
		}
		ISetLivePlugin setLivePlugin = (ISetLivePlugin) displayPlugin;

		List<? extends View> views = setLivePlugin.getSetLiveSecondaryCaptureViews();
		if ((views == null) || views.isEmpty()) {
			return null;
		}
		View view = views.get(0);

		return new HangingProtocolSetLiveData(SetLiveUtil.getPluginID(vdData), view.getcwidth(), view.getcheight(),
				setLivePlugin.getSetLiveData());
	}

	/**
	 * With no live views, the method falls back to the capture held by the data currently being
	 * restored, or logs a failure and returns null. Otherwise it renders all views into one
	 * capture, which must yield exactly one series. It tags that series and hands it to
	 * DataManager for display.
	 */
	public static IDisplaySet createSecondaryCapture(VisDisplayData vdData, ISetLivePlugin plugin) {
		List<? extends View> views = plugin.getSetLiveSecondaryCaptureViews();

		if (views.isEmpty()) {
			ISetLiveData data = plugin.getRestoringSetLiveData();
			if (data == null) {
				notifyCreationFailure(vdData, "Neither SetLive views nor SetLive data currently being restored is available.");
				return null;
			}
			return data.getSetLiveSecondaryCapture();
		}

		List<VisData> vis = new ArrayList<VisData>(views.size());
		for (View view : views) {
			vis.add(view.getVis());
		}

		SecondaryCapture sc = SecondaryCapture.createImageCapture(vis, View.OverlayMode.PRINT_OVERLAY_ROI);
		sc.run();

		Collection<ISeriesData> coll = sc.getSeriesData();
		ISeriesData series = extractSingleElement(vdData, coll);
		if (series == null) {
			return null;
		}

		series.setSecondaryCapture(ISecondaryCapture.SecondaryCaptureType.SetLive);
		// Only the first object carries the Set Live elements; extractSetLiveData reads them back
		// from the main frame of one object.
		Attributes dicomObject = ((IImageObjectData) series.getObjects().get(0)).getDicomObject();
		dicomObject.setString("DORDAREX", 0x00710000, VR.SH, VERSION);
		// Three values: SECONDARY, the marker, and the plugin name; extractSetLiveData takes the
		// plugin name from the third value.
		dicomObject.setString(Tag.ImageType, VR.CS,
				new String[] { ImageType.SECONDARY.name(), IMAGE_TYPE, SetLiveUtil.getPluginID(vdData) });
		IFrameObjectData firstFrame = vdData.getDisplaySet().getOneObject();
		// UID of one frame of the source display set; activatePlugin searches the active hanging
		// for a display set containing it.
		dicomObject.setString("DORDAREX", 0x00710001, VR.UI, firstFrame.getSOPInstanceUID());
		BitSet usedFrames = plugin.getSetLiveFrames();
		// Bit i stands for the selection of the i-th VisData of the display, in the order
		// setSelectionState walks them.
		dicomObject.setBytes("DORDAREX", 0x00710002, VR.OB, serializeBitSet(usedFrames));

		// Each attribute set from the plugin becomes one item of this private sequence; 6 is only
		// the initial capacity.
		Sequence dicomElement = dicomObject.newSequence("DORDAREX", 0x00710003, 6);
		for (Attributes setLiveData : plugin.getSetLiveData()) {
			dicomElement.add(setLiveData);
		}

		return DataManager.getInstance().addSeriesToDisplay(coll, null);
	}

	/**
	 * Yields the element only when the collection holds exactly one. A null or empty collection
	 * and one with two or more elements produce different log messages, and both return null.
	 */
	private static <T> T extractSingleElement(VisDisplayData vdData, Collection<T> ds) {
		if ((ds != null) && (ds.size() == 1)) {
			return ds.iterator().next();
		}

		String details;
		if ((ds != null) && !ds.isEmpty()) {
			details = "Multiple SetLive secondary captures available.";
		} else {
			details = "No SetLive secondary captures available.";
		}
		notifyCreationFailure(vdData, details);
		return null;
	}

	private static String getPluginID(VisDisplayData vdData) {
		return vdData.getPlugin().getPluginName().getPluginName();
	}

	private static byte[] serializeBitSet(BitSet data) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Java object serialization; on failure the log entry is written and whatever bytes were
		// buffered are still returned.
		try (ObjectOutputStream oos = new ObjectOutputStream(os)) {
			oos.writeObject(data);
		} catch (IOException e) {
			log.error("Serializing image references failed.", e);
		}
		return os.toByteArray();
	}

	private static BitSet deserializeBitSet(byte[] data) {
		// only a BitSet and its long[] backing array may be read from the stored bytes
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!BitSet.class.getName().equals(name) && !long[].class.getName().equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in image references.");
				}
				return super.resolveClass(desc);
			}
		}) {
			// Any failure, including a class rejected above, is logged and yields null.
			return (BitSet) ois.readObject();
		} catch (Exception e) {
			log.error("Deserializing image references failed.", e);
		}
		return null;
	}

	/**
	 * Failures are only logged; callers decide on their own return value.
	 */
	private static void notifyCreationFailure(VisDisplayData vdData, String errorDetails) {
		StringBuilder msg = new StringBuilder();
		msg.append("Creating Set Live status failed for ").append(vdData.getVisDisplay().getName()).append(". ");
		if (errorDetails != null) {
			msg.append(errorDetails);
		}
		log.error(msg.toString());
	}

	public static void scheduleSetLiveIfCapable(VisDisplay2 display) {
		if (isSetLiveCapable(display)) {
			// The flag's value is taken now, when the task is queued, not when it runs on the
			// event thread.
			EventQueue.invokeLater(new SetLive(display, isPerformingAutoSetLiveForNewSessionSnapshot));
		}
	}

	public static boolean isSetLiveCapable(VisDisplay2 vd) {
		return checkPrerequisites(vd) && vd.getData().getDisplaySet().isSetLiveSecondaryCapture();
	}

	private static boolean checkPrerequisites(VisDisplay2 vd) {
		// Set Live is only attempted when the active hanging is a Session.
		return (vd != null) && vd.hasData() && (DataSelectionManager.getInstance().getActiveHanging() instanceof Session);
	}
	
	public static boolean isSetLiveSecondaryCapture(Attributes dicomObject) {
		return isSetLiveSecondaryCapture(dicomObject.getStrings(Tag.ImageType));
	}

	/**
	 * Example: ["secondary", "SET LIVE", "X"] matches, because the first value is compared
	 * ignoring case, while ["SECONDARY", "set live", "X"] does not, because the marker must match
	 * exactly. Fewer than three values never match.
	 */
	private static boolean isSetLiveSecondaryCapture(String[] imageType) {
		return (imageType != null) && (imageType.length >= 3) && ImageType.SECONDARY.name().equalsIgnoreCase(imageType[0]) && IMAGE_TYPE.equals(imageType[1]);
	}

	/**
	 * Returns null unless the prerequisites hold, the display set is flagged as a Set Live
	 * capture, the private sequence exists and the ImageType matches.
	 */
	private static SessionSetLiveData extractSetLiveData(VisDisplay2 vd) {
		if (!checkPrerequisites(vd)) {
			return null;
		}
		
		IDisplaySet displaySet = vd.getData().getDisplaySet();
		if (displaySet.isSetLiveSecondaryCapture()) {
			Attributes dicomObject = displaySet.getOneObject().getMainFrame().getDicomObject();
			Sequence setLiveSequence = dicomObject.getSequence("DORDAREX", 0x00710003);
			String[] imageType = dicomObject.getStrings(Tag.ImageType);
			if ((setLiveSequence != null) && isSetLiveSecondaryCapture(imageType)) {
				return new SessionSetLiveData(imageType[2], displaySet, dicomObject, setLiveSequence);
			}
		}
		return null;
	}

	/**
	 * Returns false without touching the display when no Set Live data can be extracted.
	 */
	static boolean setLive(VisDisplay2 vd, boolean isSetLiveForNewSessionSnapshot, boolean isLosslessImageDownloadConfirmationRequired) {
		SessionSetLiveData data = extractSetLiveData(vd);
		return ((vd != null) && (data != null)) ? activatePlugin(vd, data, DataSelectionManager.getInstance().getActiveHanging(),
												isSetLiveForNewSessionSnapshot, isLosslessImageDownloadConfirmationRequired) : false;
	}

	/**
	 * All lookups (reference UID, matching display set, plugin, frame bytes) run before the
	 * display is cleared, so any failure returns false with the display unchanged. Only then is
	 * the source display set hung at index 0 and the plugin started.
	 */
	private static boolean activatePlugin(VisDisplay2 vd, SessionSetLiveData data, IHanging hanging, boolean isSetLiveForNewSessionSnapshot, boolean isLosslessImageDownloadConfirmationRequired) {
		Attributes sc = data.getSecondaryCapture();
		
		String uid = sc.getString("DORDAREX", 0x00710001, null, null);
		if (uid == null) {
			log.error("Reference to original series missing in secondary capture.");
			return false;
		}
		IDisplaySet ds = getMatchingDisplaySet(uid, hanging);
		if (ds == null) {
			log.error("No matching display set found in current hanging: " + uid);
			return false;
		}
		
		String setLivePluginName = data.getPluginName();
		IPlugin plugin = PluginManager.getPlugin(setLivePluginName);
		if (plugin == null) {
			log.error("Plugin '" + data.getPluginName() + "' is unknown.");
			return false;
		}

		byte[] usedFrames;
		try {
			usedFrames = sc.getBytes("DORDAREX", 0x00710002);
		} catch (IOException e) {
			log.error("Bulk error", e);
			return false;
		}

		vd.clear(false, true);
		vd.initVisDisplay(ds, Integer.valueOf(0), true, ActivationMode.HANGUP);
		// A null bit set from failed deserialization leaves the selection as initVisDisplay set
		// it.
		setSelectionState(vd, deserializeBitSet(usedFrames));
		
		return new SetLivePluginStarter(plugin, vd, data, isSetLiveForNewSessionSnapshot, isLosslessImageDownloadConfirmationRequired).start();
	}

	/**
	 * Scans every frame of every display set in hanging order; the first display set containing
	 * the UID wins.
	 */
	private static IDisplaySet getMatchingDisplaySet(String uid, IHanging hanging) {
		for (IDisplaySet displaySet : hanging.getDisplaySets()) {
			for (IFrameObjectData obj : new TwoDArrayIterator<>(displaySet.getFrames())) {
				if (uid.equals(obj.getSOPInstanceUID())) {
					return displaySet;
				}
			}
		}
		return null;
	}

	/**
	 * BitSet.get returns false past the stored length, so extra views become unselected. Example:
	 * bits {0, 2} with four views selects the first and third views only.
	 */
	private static void setSelectionState(VisDisplay2 display, BitSet usedFrames) {
		if (usedFrames == null) {
			log.error("Retrieving used image frames failed, using all available images.");
			return;
		}

		int pos = 0;
		for (VisData vd : display.getVis()) {
			vd.setSelected(usedFrames.get(pos), true);
			pos++;
		}
	}

	public static boolean restorePluginState(VisDisplay2 vd, ISetLiveData data) {
		// Public entry always uses the plain SET_LIVE activation mode.
		return restorePluginState(vd, data, ActivationMode.SET_LIVE);
	}

	/**
	 * Needs a display with data whose plugin implements ISetLivePlugin. It attaches the plugin
	 * toolbox before handing the data over, and the plugin's setLive result is returned.
	 */
	private static boolean restorePluginState(VisDisplay2 vd, ISetLiveData data, ActivationMode activationMode) {
		if (!vd.hasData()) {
			log.error("Set Live initialization failed, no data in display.");
			return false;
		}
		if (!(vd.getData().getDisplayPlugin() instanceof ISetLivePlugin)) {
			log.error("Set Live not supported for " + getPluginID(vd.getData()));
			return false;
		}
			
		JVision2.getMainFrame().getPluginToolbox().attachToDisplayOnPluginStart(vd, vd.getData().getPlugin(), activationMode);
		return ((ISetLivePlugin) vd.getData().getDisplayPlugin()).setLive(data);
	}
	
	public static void performAutoSetLiveForNewSessionSnapshot(IPatientRepresentation patient, IHangingSession session) {
		performAutoSetLiveForNewSessionSnapshot(() -> DataSelectionManager.getInstance().setActiveHanging(patient, session, true, true));
	}

	/**
	 * AutoSetLive is forced on and the static flag raised only for the duration of the action. The
	 * finally block restores the saved config value and clears the flag even if the action throws.
	 * Displays scheduled synchronously inside the action carry the flag.
	 */
	public static void performAutoSetLiveForNewSessionSnapshot(Runnable action) {
		boolean autoSetLiveEnabled = Config.impaxee.jvision.PLUGINS.AutoSetLive.get();
		try {
			isPerformingAutoSetLiveForNewSessionSnapshot = true;
			Config.impaxee.jvision.PLUGINS.AutoSetLive.set(true);
			action.run();
		} finally {
			isPerformingAutoSetLiveForNewSessionSnapshot = false;
			Config.impaxee.jvision.PLUGINS.AutoSetLive.set(autoSetLiveEnabled);
		}
	}
	
	/**
	 * After the normal plugin start, executeAction restores the saved state with an activation
	 * mode chosen from the new-snapshot flag.
	 */
	private static class SetLivePluginStarter extends PluginStarter {

		private final ActivationMode activationMode;
		private final ISetLiveData data;
		private final boolean isLosslessImageDownloadConfirmationRequired;

		SetLivePluginStarter(IPlugin plugin, VisDisplay2 display, ISetLiveData data, boolean isSetLiveForNewSessionSnapshot, boolean isLosslessImageDownloadConfirmationRequired) {
			super(plugin, display);
			this.activationMode = isSetLiveForNewSessionSnapshot ? ActivationMode.SET_LIVE_FOR_NEW_SESSION_SNAPSHOT : ActivationMode.SET_LIVE;
			this.data = data;
			this.isLosslessImageDownloadConfirmationRequired = isLosslessImageDownloadConfirmationRequired;
		}

		@Override
		protected void executeAction() {
			super.executeAction();
			SetLiveUtil.restorePluginState(display, data, getActivationMode());
		}

		@Override
		protected ActivationMode getActivationMode() {
			return activationMode;
		}

		@Override
		protected boolean queryLosslessImageDownload() {
			if (isLosslessImageDownloadConfirmationRequired) {
				return super.queryLosslessImageDownload();
			}
			return true; // no confirmation required
		}
	}
}
