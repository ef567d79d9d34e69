/*
 * Holds the per-display state behind a VisDisplay2: the shown display set, the VisDataHolder stack
 * built from its views, the active plugin with its display plugin, the zoom mode, cached localizer
 * info and a small property map. Plugin switches go through setType, which checks permission,
 * license and lossy prefetch, cleans up the old display plugin, releases its license when no other
 * display uses it, creates the new display plugin and hands over to initializePlugin. Loading a
 * display set goes through initVisDisplayData, which keeps load counts and lets initVisDisplay
 * pick an autostart plugin or action. Both paths end in initDisplayMode, which lays out the screen
 * and rebuilds the views. clear drops the views and, unless a new plugin follows, also the display
 * set, reverting to the default plugin.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.lic.LicenseManagerFactory;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeInfoGlobal;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.IPluginActivationListener;
import com.renvorio.pacs.impaxee.plugin.IPluginDataIncompatibility;
import com.renvorio.pacs.impaxee.plugin.PluginActivationListenerFactory;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStatePoolCollector;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.ISynchronizableImageFrames;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.CrossSliceAngleMeasurement;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.plugin.DefaultDisplayPlugin;
import com.dordarex.jvision.plugin.DefaultPlugin;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.exception.PluginException;
import com.dordarex.jvision.vis.layout.IStateLytScreen;
import com.dordarex.jvision.vis.layout.LytDisplay;
import com.dordarex.jvision.vis.layout.StateLytScreen;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.message.Message;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

public class VisDisplayData {
	private static final ALogger log = ALogger.getLogger(VisDisplayData.class);

	/**
	 * Shared across all instances so each VisDisplayData gets a distinct id, starting at 1.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();

	private final VisDisplay2 parent;

	/**
	 * Returns the constant 8 whatever the state.
	 */
	static int getNumberOfImagesNearToScrollPos() {
		return 8;
	}

	/**
	 * Ignores displaySetLength and always returns 20.
	 */
	public static int getKeyFrameDistance(int displaySetLength) {
		return 20;
	}

	private ZoomMode zoomMode = ZoomMode.NORMAL;

	private IPlugin plugin;
	private IDisplayPlugin displayPlugin;

	/**
	 * Compared by identity in resetType and setType, so each display keeps its own default plugin
	 * instance.
	 */
	private IPlugin defaultPlugin = new DefaultPlugin();
	private IDisplaySet displaySet;
	private final int id = COUNTER.incrementAndGet();

	/**
	 * Set by setType from the plugin being replaced; initializePlugin restores the stored grid
	 * only when this is false.
	 */
	private boolean wasDefaultPlugin;
	/**
	 * Replaced, not emptied, by clearVisDatas, so a reference obtained earlier through
	 * getCurrentRun or getVisInAllRuns keeps pointing at the old holder.
	 */
	private VisDataHolder visDatas = new VisDataHolder(this);
	/**
	 * Grid columns and rows captured when leaving the default plugin; -1 means nothing stored, and
	 * initializePlugin resets both to -1 after restoring them.
	 */
	private int nColsBeforeTypeSwitch = -1;
	private int nRowsBeforeTypeSwitch = -1;
	/**
	 * Volatile for the double-checked lazy creation in getLocalizerInfo; null forces a recompute
	 * and is set by clear and initVisDisplay.
	 */
	private volatile DisplayLocalizerInfo localizerInfo = null;

	/**
	 * Set with storedScreenLayout when initDisplayMode forces a 1x1 screen for a plugin, so the
	 * earlier screen layout can be put back when returning to the default plugin.
	 */
	private boolean switchedLastPluginToFull = false;

	private StateLytScreen storedScreenLayout;

	private CrossSliceAngleMeasurement crossSliceAngleMeasurement;

	/**
	 * Created lazily by setProperty and dropped by clear unless a new plugin follows.
	 */
	private Properties properties;

	VisDisplayData(VisDisplay2 parent) {
		this.parent = parent;
		// The display set is still null here, so initializePlugin only assigns the display plugin;
		// the parent must already answer isPluginAllowed, hasAction and the action update calls
		// that setType makes.
		setType(defaultPlugin, ActivationMode.DEFAULT, null);
	}

	public IPlugin getPlugin() {
		return plugin;
	}

	public VisDisplay2 getVisDisplay() {
		return parent;
	}

	public List<IFrameObjectData> getFrameData() {
		// Iterates the holder itself, the same iterable getVisInAllRuns returns, whereas
		// getCurrentFrameData uses only getCurrentStack.
		List<IFrameObjectData> l = new ArrayList<IFrameObjectData>();
		for (VisData vd : visDatas) {
			l.add(vd.getFrameData());
		}
		return (l);
	}

	public List<IFrameObjectData> getCurrentFrameData() {
		List<VisData> currentStack = visDatas.getCurrentStack();
		List<IFrameObjectData> result = new ArrayList<IFrameObjectData>(
				currentStack.size());
		for (VisData vd : currentStack) {
			result.add(vd.getFrameData());
		}
		return result;
	}

	void save() {
		try {
			// Puts every VisData into a temporary presentation state under the current user and
			// stores it for the display set's ID; any exception ends in the log and is not
			// rethrown.
			PresentationStatePoolCollector psc = new PresentationStatePoolCollector(
					User.getUserNameAsPN(),
					Messages.getString("TemporaryPresentationStateLabel"),
					Messages.getString("TemporaryPresentationStateDescription"),
					PresentationStateType.TEMPORARY);

			for (VisData vd : visDatas) {
				psc.addVisData(vd);
			}

			psc.storeInStudies(getDisplaySet().getID());
		} catch (Exception e) {
			log.error("Could not store State", e); //$NON-NLS-1$
		}
	}

	public DisplayLocalizerInfo getLocalizerInfo() {
		// Double-checked locking: built once from the first, middle and last VisData; a stack of 5
		// uses indices 0, 2 and 4, a stack of 1 uses index 0 three times.
		if (localizerInfo == null) {
			synchronized (this) {
				if (localizerInfo == null) {
					if (!visDatas.isEmpty()) {
						localizerInfo = new DisplayLocalizerInfo(
								visDatas.get(0).getImageInformation(),
								visDatas.get(visDatas.getStackLength() / 2)
										.getImageInformation(), visDatas.get(
										visDatas.getStackLength() - 1)
										.getImageInformation());
					} else {
						// An empty holder gets the shared empty instance, which is also cached
						// until the next reset.
						localizerInfo = DisplayLocalizerInfo.getEmptyInstance();
					}
				}
			}
		}
		return localizerInfo;
	}

	void resetType() {
		// Skips the switch when the default plugin is already active, avoiding a full view
		// rebuild.
		if (plugin != defaultPlugin) {
			setType(defaultPlugin, ActivationMode.DEFAULT, null);
		}
	}

	public IDisplayPlugin getDisplayPlugin() {
		return displayPlugin;
	}

	void resetZoomMode() {
		setZoomMode(ZoomMode.NORMAL);
	}

	public ZoomMode getZoomMode() {
		return zoomMode;
	}

	/**
	 * Checks whether a license is in use.
	 *
	 * @param licenseID
	 *            the id of the license to be checked.
	 * @return <code>true</code> if the license is used by a display, <code>false</code> otherwise.
	 */
	private boolean isLicenseInUse(String licenseID) {
		// Scans every display except this one, so the caller can release a license only when no
		// other display's plugin needs the same licensing ID.
		List<VisDisplay2> allDisp = JVision2.getMainFrame().getAllDisplays();
		for (VisDisplay2 el : allDisp) {
			if (el.getData() == this) {
				continue;
			}
			String otherID = el.getData().getPlugin().getLicensingPluginID();
			if (otherID != null && otherID.equals(licenseID)) {
				return true;
			}
		}
		return false;
	}

	private void initializePlugin(IDisplayPlugin newPlugin, ActivationMode activationMode, IDisplayState displayState) {
		// Remembers whether the block was lifted so it is set again only in that case.
		boolean needsReenablingBlockLastModifiedChange = false;
		// Temporarily allow last-modified changes while a non-default plugin is initialized
		if (newPlugin != null && !(newPlugin instanceof DefaultDisplayPlugin)) {
			if (VisData.isBlockLastModifiedChange()) {
				VisData.blockLastModifiedChange(false);
				needsReenablingBlockLastModifiedChange = true;
			}
		}

		// The previous display plugin is passed to initDisplayMode to decide whether the screen
		// must be relaid out.
		IDisplayPlugin previousDisplayPlugin = displayPlugin;
		displayPlugin = newPlugin;

		// Without a display set only the assignment happens; this is the path taken by the
		// constructor and by resetType after clear.
		if (displaySet == null) {
			return;
		}
		// True asks the parent to clear for a hangup or autostart activation rather than a manual
		// one.
		parent.clearForNewPlugin(activationMode == ActivationMode.HANGUP || activationMode == ActivationMode.AUTOSTART);

		// Restores the grid only when a manual or set-live switch leaves a non-default plugin for
		// the default one on an attached display and a grid was stored.
		if (!wasDefaultPlugin && !getVisDisplay().isDetached()
				&& activationMode.isManualOrSetLive()
				&& newPlugin instanceof DefaultDisplayPlugin && nColsBeforeTypeSwitch != -1
				&& nRowsBeforeTypeSwitch != -1) {
			// If the plugin had forced a 1x1 screen and the screen is still variable 1x1, the
			// stored screen layout is reapplied later on the event thread; the flags are cleared
			// either way.
			if (switchedLastPluginToFull) {
				if (parent.getScreen().getLytMode() == MainLayoutType.variable && parent.getScreen().getLyt().getCols() == 1
						&& parent.getScreen().getLyt().getRows() == 1) {
					// Captured in a local because storedScreenLayout is nulled below before the
					// lambda runs.
					final IStateLytScreen layoutToRestore = storedScreenLayout;
					SwingUtilities.invokeLater(() -> parent.getScreen().setLytMode(MainLayoutType.variable, layoutToRestore, false));
				}
				switchedLastPluginToFull = false;
				storedScreenLayout = null;
			}

			// Applies the stored columns and rows with a fresh layout of the current mode; the
			// following resets make this happen once per switch.
			parent.setLytMode(parent.getScreen().getLytMode().getNewLytDisplay(), nColsBeforeTypeSwitch, nRowsBeforeTypeSwitch,
					true, VisDisplay2.LytModeSwitchType.CONDITIONAL);

			nRowsBeforeTypeSwitch = -1;
			nColsBeforeTypeSwitch = -1;
		}

		// Passes the current holder as the old stack while views are rebuilt for the new display
		// plugin.
		initDisplayMode(displaySet, visDatas, activationMode, previousDisplayPlugin);

		parent.applyMostRecentPresState(null);

		parent.updateData(true);
		parent.updateScrollBar();

		parent.addAllVisHRs();
		parent.updateAllVisHRsOutsideMode();

		parent.repaint();

		// The first VisData becomes the last-modified one; for a non-default plugin this runs
		// while the block is lifted so it takes effect.
		if (getVis(0) != null) {
			VisData.resetLastModified();
			getVis(0).makeTheLastModified();
		}

		// Update the action enablement and state:
		ActionContextManager.singleton.contextChanged(this);

		// Restore the blocking of last-modified changes
		if (needsReenablingBlockLastModifiedChange) {
			VisData.blockLastModifiedChange(true);
		}

		// Only the default display plugin triggers the parent's own action state update here.
		if (displayPlugin instanceof DefaultDisplayPlugin) {
			getVisDisplay().updateActionStates();
		}
	}

	public final void setType(IPlugin newPlugin, ActivationMode activationMode, IDisplayState displayState) {
		log.info("Setting display plugin: " + newPlugin); //$NON-NLS-1$

		// A null plugin means the default plugin.
		if (newPlugin == null) {
			newPlugin = defaultPlugin;
		}

		// Each check below shows an error and returns without changing any state.
		if (!parent.isPluginAllowed(newPlugin)) {
			Message.error(Messages.getString("VisDisplayData.PluginNotAllowed.Title"), //$NON-NLS-1$
					MessageFormat.format(Messages.getString("VisDisplayData.PluginNotAllowed.Message"), //$NON-NLS-1$
							newPlugin.getDescription()));
			return;
		}

		String licensePluginId = newPlugin.getLicensingPluginID();
		if (licensePluginId != null) {
			if (LicenseManagerFactory.getInstance().getLicense(licensePluginId) == null) {
				Message.error(Messages.getString("VisDisplayData.PluginLicenseMissingTitle"), //$NON-NLS-1$
						Messages.getString("VisDisplayData.PluginLicenseMissing") + "."); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		if (!newPlugin.isDefaultPlugin() && displaySet != null && displaySet.isBeingLossyPrefetched()) {
			// Do not start a plugin with a lossy image set, except base plugin
			Message.error(Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Title"), //$NON-NLS-1$
					MessageFormat.format(Messages.getString("PluginStarter.LossyImageWarning.Message"), //$NON-NLS-1$
							newPlugin.getDescription()));
			return;
		}

		final IPlugin oldPlugin = plugin;

		// A manual or set-live request for the already active plugin is a no-op; other modes such
		// as HANGUP or AUTOSTART reinitialize even the same plugin.
		if (activationMode.isManualOrSetLive() && oldPlugin == newPlugin) {
			return;
		}
		// From here on, either the activation mode is not manual/set-live
		// or the plugin has changed

		wasDefaultPlugin = oldPlugin == defaultPlugin;

		// Leaving the default plugin stores its grid so a later manual return can restore it.
		if (wasDefaultPlugin) {
			final LytDisplay parentLyt = parent.getLyt();
			if (parentLyt != null) {
				nColsBeforeTypeSwitch = parentLyt.getCols();
				nRowsBeforeTypeSwitch = parentLyt.getRows();
			}
		}

		IDisplayPlugin oldDisplayPlugin = getDisplayPlugin();
		if (oldDisplayPlugin != null) {
			// displayPlugin is still the old one here, so this re-enables the toolbar actions it
			// had disabled before it is cleaned up.
			for (PAction action : displayPlugin.getInvalidDisplayToolbarActions()) {
				action.setEnabled(true);
			}
			oldDisplayPlugin.cleanUp();
		}
		plugin = newPlugin;

		// Runs after plugin is reassigned; isLicenseInUse skips this display anyway, so only other
		// displays can keep the old license held.
		if (oldPlugin != null && oldPlugin.getLicensingPluginID() != null
				&& !isLicenseInUse(oldPlugin.getLicensingPluginID())) {
			LicenseManagerFactory.getInstance().releaseLicense(oldPlugin.getLicensingPluginID());
		}

		// Listeners hear about the plugin before its display plugin is created.
		for (IPluginActivationListener el : PluginActivationListenerFactory.getInstance()
				.getPluginsActivationListeners()) {
			el.pluginWillBeActivated(this, plugin.getPluginName());
		}

		IDisplayPlugin ndisplayPlugin = newPlugin.createDisplayPlugin(this, displayState);

		// If the plugin cannot create a display plugin, the default plugin takes over and
		// listeners are notified a second time; the fallback is created without the display state.
		if (ndisplayPlugin == null) {
			plugin = defaultPlugin;
			for (IPluginActivationListener el : PluginActivationListenerFactory.getInstance()
					.getPluginsActivationListeners()) {
				el.pluginWillBeActivated(this, plugin.getPluginName());
			}
			ndisplayPlugin = plugin.createDisplayPlugin(this);
		}
		initializePlugin(ndisplayPlugin, activationMode, displayState);

		// Disable the toolbar actions the new plugin does not support
		for (PAction action : displayPlugin.getInvalidDisplayToolbarActions()) {
			action.setEnabled(false);
		}

		VisDisplay2 dsp = getVisDisplay();

		// The old plugin's action is deselected and the new one's selected; both casts assume
		// these actions are PSelectableAction.
		if (oldPlugin != null && dsp.hasAction(oldPlugin.getActionID())) {
			PAction action = dsp.getAction(oldPlugin.getActionID());
			((PSelectableAction) action).setSelected(false);
		}

		if (dsp.hasAction(plugin.getActionID())) {
			PAction action = dsp.getAction(plugin.getActionID());
			((PSelectableAction) action).setSelected(true);
		}

		dsp.updateAllActionsRegardingLayoutChanges();

		// manage MouseModeInfo
		IMouseModeInfo mmi = displayPlugin.getMouseModeInfo();// mouse mode info of (new) plugin
		IMouseModeInfo globalMMI = MouseModeInfoGlobal.getInstance();
		if (mmi == globalMMI && (oldPlugin == null || mmi != globalMMI || wasDefaultPlugin)) {
			if (!displayPlugin.isMeasuringAllowed() && globalMMI.getSubMode().isMeasurement()) {
				globalMMI.resetSubMode();
			}
		} else if (!displayPlugin.isMeasuringAllowed() && globalMMI.getSubMode().isMeasurement()) {
			globalMMI.resetSubMode();
		} else {
			mmi.setPresentationObjectCreationStatus(globalMMI.getPresentationObjectCreationStatus());
			mmi.setSubMode(globalMMI.getSubMode());
		}
	}

	public void setZoomMode(ZoomMode mode) {
		// Repeating the current mode does nothing; otherwise zoom handles on every view are
		// enabled for all modes except TRUESIZE.
		if (mode == zoomMode) {
			return;
		}
		zoomMode = mode;
		if (getVisDisplay() != null) {
			for (int i = 0; i < getVisDisplay().getVisViewCount(); i++) {
				getVisDisplay().getVisView(i).setZoomHREnabled(mode != ZoomMode.TRUESIZE);
			}
		}
	}

	/**
	 * newPlugin true keeps the display set, plugin and properties so the incoming plugin can
	 * rebuild views for the same data; false detaches everything.
	 */
	public void clear(boolean newPlugin) {
		// Localizer data is cleared only when there were views; a failure there is logged so the
		// rest of the clear still runs.
		if (!visDatas.isEmpty()) {
			try {
				FrameOfReferenceManager.clearLocalizerDataForDisplay(parent);
			} catch (Exception e) {
				log.warn("Some damaged display", e); //$NON-NLS-1$
			}
		}

		for (VisData visData : visDatas) {
			visData.clear();
		}

		clearVisDatas();

		if (!newPlugin) {
			// The load count is decremented only while the display is active, mirroring the
			// condition in initVisDisplayData.
			if (isDisplayShownOnScreen() && displaySet != null) {
				displaySet.decrementLoadCount();
			}
			displaySet = null;
			// Runs after displaySet is nulled, so the switch to the default plugin creates no
			// views.
			resetType();
		}

		localizerInfo = null;
		crossSliceAngleMeasurement = null;

		if (!newPlugin) {
			properties = null;
		}
	}

	public IDisplaySet getDisplaySet() {
		return displaySet;
	}

	public int getDisplaySetID() {
		// -1 stands for no display set.
		if (displaySet == null) {
			return -1;
		}
		return displaySet.getID();
	}

	public int getID() {
		return id;
	}

	public IPatientRepresentation getPatientRepresentation() {
		if (displaySet == null) {
			return null;
		}
		return displaySet.getSplitAndSortRuntime().getPatientRepresentation();
	}

	private void clearVisDatas() {
		visDatas = new VisDataHolder(this);
	}

	public int getVisCount() {
		return visDatas.getStackLength();
	}

	public boolean hasData() {
		return !visDatas.isEmpty();
	}

	public int indexOf(VisData vd) {
		return visDatas.getIndex(vd);
	}

	public List<VisData> getSelectedVis() {
		List<VisData> v = new ArrayList<VisData>();
		for (VisData vd : visDatas) {
			if (vd.isSelected()) {
				v.add(vd);
			}
		}
		return v;
	}

	public List<VisData> getVis() {
		return visDatas.getCurrentStack();
	}

	public VisData getVis(int i) {
		// Returns null for an empty holder, a negative index or an index at or past the stack
		// length.
		if (visDatas.isEmpty() || (i < 0)) {
			return null;
		}
		if (i < visDatas.getStackLength()) {
			return visDatas.get(i);
		}

		return null;
	}

	public VisData getFirstVis() {
		if (visDatas.isEmpty()) {
			return null;
		}
		return visDatas.get(0);
	}

	public VisData getLastVis() {
		if (visDatas.isEmpty()) {
			return null;
		}
		return visDatas.get(visDatas.getStackLength() - 1);
	}

	public VisData getFirstSelectedVis() {
		for (VisData vd : visDatas) {
			if (vd.isSelected()) {
				return vd;
			}
		}
		return null;
	}

	public void setAllVisSelected(boolean b) {
		for (VisData vd : visDatas) {
			vd.setSelected(b);
		}
	}

	public ISynchronizableImageFrames getCurrentRun() {
		// The same holder is handed out under several interfaces by this and the next getters.
		return visDatas;
	}

	/**
	 * Returns the 4D properties of the current display plugin.
	 */
	public I4DProperties get4DProperties() {
		return displayPlugin.get4DProperties();
	}

	/**
	 * Returns the 4D properties of the vis data holder of this display.
	 */
	public I4DProperties get4DPropertiesBasedOnVisDataHolder() {
		return visDatas;
	}

	public Iterable<VisData> getVisInAllRuns() {
		return visDatas;
	}

	VisDataHolder getVisDataHolder() {
		return visDatas;
	}

	boolean initVisDisplayData(IDisplaySet ndisplaySet, IPlugin pluginToBeActivated, boolean isPluginReuseAllowed,
			boolean doingHangup) {
		// The new set is counted once when it differs from the current one; the old set is
		// decremented only if the display is active; the same set leaves counts unchanged.
		if (ndisplaySet != displaySet) {
			if (displaySet != null) {
				if (isDisplayShownOnScreen()) {
					displaySet.decrementLoadCount();
				}
			}
			ndisplaySet.incrementLoadCount();
		}
		displaySet = ndisplaySet;
		// Returns whether an autostart action asked for initial user inversion.
		return initVisDisplay(displaySet, pluginToBeActivated, isPluginReuseAllowed, doingHangup);
	}

	// Returns the plugin of the first configured autostart rule whose condition matches, or null
	private static PluginName findPluginWithMatchingAutostartCondition(IEvaluationContext evalCtx) {
		// Takes the first configured autoUsePlugin entry whose conditionText matches the display
		// set; a match naming DEFAULT yields null, so the caller falls back to the compatibility
		// search.
		IConfigurationProvider matchItem = ConfigUtils.getFirstMatchOfList(evalCtx, Config.impaxee.jvision.PLUGINS.autoUsePlugin.getList(),
				null, "conditionText"); //$NON-NLS-1$
		if (matchItem != null) {
			PluginName pluginName = PluginName.getItemWithName(matchItem.getString("pluginName")); //$NON-NLS-1$
			if (pluginName != PluginName.DEFAULT) {
				return pluginName;
			}
		}
		return null;
	}

	/**
	 * Searches for a {@link PluginName} with autostart option whose plugin is suitable for the supplied display set.
	 * 
	 * @return PluginName or null
	 */
	private static PluginName findCompatibleAutostartPlugin(IDisplaySet displaySet) {
		// Checks autostart names in enum order and returns the first whose plugin is registered
		// and accepts the display set.
		for (PluginName pluginName : PluginName.values()) {
			if (pluginName.isAutostartPlugin()) {
				IPlugin plugin = PluginManager.getPlugin(pluginName.getPluginName());
				if (plugin != null && plugin.areDataSuitable(displaySet)) {
					return pluginName;
				}
			}
		}
		return null;
	}

	// returns whether an autostart action wants initial user inversion
	private boolean initVisDisplay(IDisplaySet newDisplaySet, IPlugin pluginToBeActivated, boolean isPluginReuseAllowed,
			boolean doingHangup) {
		// Forces getLocalizerInfo to rebuild from the new views.
		localizerInfo = null;

		boolean userInversion = false;
		boolean enableLocalizer = false;

		boolean pluginWillBeActivated = pluginToBeActivated != null;

		IDisplayPlugin previousDisplayPlugin = displayPlugin;
		PluginName action = null;
		// A new plugin or autostart action is chosen only when a display plugin exists, may not be
		// reused, and no plugin was explicitly requested; otherwise the current display plugin
		// stays.
		if (displayPlugin != null && (!isPluginReuseAllowed || !displayPlugin.isReusable()) && !pluginWillBeActivated) {
			IPlugin nplugin;
			nplugin = defaultPlugin;

			DisplaySetEvaluable evalCtx = new DisplaySetEvaluable(newDisplaySet);
			action = findPluginWithMatchingAutostartCondition(evalCtx);
			if (action == null) {
				action = findCompatibleAutostartPlugin(newDisplaySet);
			}

			if (action != null) {
				// If this lookup yields null the block below is skipped and the current plugin
				// stays.
				nplugin = PluginManager.getPlugin(action.getPluginName());
			}

			if (nplugin != null) {

				// Each failed check demotes the choice to the default plugin: missing license,
				// lossy prefetch, data incompatibility, then a plugin the display disallows.
				final String pluginID = nplugin.getLicensingPluginID();
				if (pluginID != null && LicenseManagerFactory.getInstance().getLicense(pluginID) == null) {
					log.error("Could not start auto use plugin as not valid license found");
					nplugin = defaultPlugin;
				}

				if (!nplugin.isDefaultPlugin() && newDisplaySet.isBeingLossyPrefetched()) {
					log.error("Plugin start on lossy prefetched data is disallowed.");
					nplugin = defaultPlugin;
				}

				IPluginDataIncompatibility incompatibility = nplugin.checkDataCompatibility(newDisplaySet);
				if (incompatibility != null) {
					log.error("Plugin {} does not support selected display set: {}", nplugin.getName(),
							incompatibility.getMessage());
					nplugin = defaultPlugin;
				}
				if (!parent.isPluginAllowed(nplugin)) {
					log.error("Plugin {} disallowed on current display.", nplugin.getName());
					nplugin = defaultPlugin;
				}

				if (plugin != null && parent.hasAction(plugin.getActionID())) {
					PAction paction = parent.getAction(plugin.getActionID());
					((PSelectableAction) paction).setSelected(false);
				}

				plugin = nplugin;

				if (parent.hasAction(plugin.getActionID())) {
					PAction paction = parent.getAction(plugin.getActionID());
					((PSelectableAction) paction).setSelected(true);
				}

				// The old display plugin is cleaned up only after the new plugin is final and
				// selected.
				displayPlugin.cleanUp();

				for (IPluginActivationListener el : PluginActivationListenerFactory.getInstance()
						.getPluginsActivationListeners()) {
					el.pluginWillBeActivated(this, plugin.getPluginName());
				}
				displayPlugin = plugin.createDisplayPlugin(this);

				// If creation fails, the default plugin and its display plugin replace it, with
				// listeners notified again.
				if (displayPlugin == null) {
					plugin = defaultPlugin;
					for (IPluginActivationListener el : PluginActivationListenerFactory.getInstance()
							.getPluginsActivationListeners()) {
						el.pluginWillBeActivated(this, defaultPlugin.getPluginName());
					}
					displayPlugin = defaultPlugin.createDisplayPlugin(this);
				}
			}
		}
		// Determine what kind of ActivationMode is currently present: (it can have only 3 possible values...)
		ActivationMode currentActivationMode = ActivationMode.MANUAL;

		// Hangup takes precedence; AUTOSTART applies only when the chosen autostart entry is
		// itself a plugin.
		if (doingHangup) {
			currentActivationMode = ActivationMode.HANGUP;
		} else if (action != null && action.isPlugin()) {
			currentActivationMode = ActivationMode.AUTOSTART;
		} else {
			currentActivationMode = ActivationMode.MANUAL;
		}

		// No old stack is passed on this path.
		initDisplayMode(newDisplaySet, null, currentActivationMode, previousDisplayPlugin);

		// Activate Autostart Feature:
		if (action != null && !action.isPlugin()) {
			if (!doingHangup) {
				log.info("Autostart will apply:" + action.getPluginName()); //$NON-NLS-1$
				if (action == PluginName.INVERT) {
					userInversion = true;
				} else if (action == PluginName.TRUESIZE_ZOOM) {
					HangingCaseDisplay.applyZoomMode(getVisDisplay(), ZoomMode.TRUESIZE, 1.0);
				} else if (action == PluginName.PIXELIDENTITY_ZOOM) {
					HangingCaseDisplay.applyZoomMode(getVisDisplay(), ZoomMode.PIXELIDENTITY, 1.0);
				} else if (action == PluginName.FLIP) {
					HangingCaseDisplay.applyHorizontalFlip(getVisDisplay());
				} else if (action == PluginName.LOCALIZER) {
					enableLocalizer = true;
				}
			}
		}
		// The localizer is forced on only if the display has data and its first view is an
		// ImgView2 that can have one.
		if (enableLocalizer) {
			final VisDisplay2 display = getVisDisplay();
			if (display.hasData()) {
				View view = display.getVis(0).getView();
				if (view instanceof ImgView2 && ((ImgView2) view).canHaveLocalizer()) {
					LocalizerManager.setLocalizerState(display, Localizer.LocalizerState.UserForcedOn);
				}
			}
		}

		// With data and either a requested plugin or a non-default display plugin, the first
		// VisData is made last-modified with the block briefly lifted, then the toolbox attaches
		// to the requested or current plugin.
		if (hasData() && (pluginWillBeActivated || displayPlugin != null && !(displayPlugin instanceof DefaultDisplayPlugin))) {
			boolean needsReenablingBlockLastModifiedChange = VisData.isBlockLastModifiedChange();
			if (VisData.isBlockLastModifiedChange()) {
				VisData.blockLastModifiedChange(false);
			}
			getFirstVis().makeTheLastModified();
			if (needsReenablingBlockLastModifiedChange) {
				VisData.blockLastModifiedChange(true);
			}
			IPlugin nextPlugin;
			if (pluginWillBeActivated) {
				nextPlugin = pluginToBeActivated;
			} else {
				nextPlugin = this.plugin;
			}
			JVision2.getMainFrame().getPluginToolbox().attachToDisplayOnPluginStart(getVisDisplay(), nextPlugin,
					currentActivationMode);
		}

		return userInversion;
	}

	public void appendViews(View[] views, Dimension imgSize) {
		visDatas.append(views, this, imgSize);
	}

	private void setViews(View[][] views, Dimension imgSize) {
		// Requires a display set, since its primary navigation setting is passed to the holder.
		visDatas.set(views, this, imgSize, displaySet.isPrimaryNavigationInSpace());
	}

	VisData replaceView(View view, Dimension imgSize, int index) {
		VisData vd = new VisData(this, view, imgSize);
		// The view is linked to its new VisData before the holder replaces the entry at index.
		view.setVis(vd);

		visDatas.replace(index, vd);
		return vd;
	}

	VisData removeView(View view) {
		return visDatas.remove(view);
	}

	public void removeAllVisDatas() {
		clearVisDatas();
	}

	private void initDisplayMode(IDisplaySet newDisplaySet, VisDataHolder oldVis, ActivationMode activationMode,
			IDisplayPlugin previousDisplayPlugin) {
		// Without a display plugin nothing is laid out and no views are built.
		if (displayPlugin == null) {
			log.error("Can't init displaymode, no displayplugin loaded");
			return;
		}

		if (isScreenRelayoutRequired(previousDisplayPlugin, displayPlugin)) {
			// do always full layout if toolbar appears/disappears with the dimension change of the screen
			EventUtil.invoke(parent.getScreen()::doLayout);
		}

		// Stores the current screen layout and flags the switch so initializePlugin can restore
		// it; the 1x1 switch itself runs later on the event thread.
		if (isFullScreenSwitchNecessary(activationMode)) {
			storedScreenLayout = new StateLytScreen(parent.getScreen().getLyt());
			switchedLastPluginToFull = true;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					parent.getScreen().setLytMode(parent.getScreen().getLytMode(), 1, 1, true);
				}
			});
		}

		// The plugin's preferred size gives columns and rows, e.g. width 2 and height 3 asks for 2
		// columns and 3 rows, applied to its special layout if it has one or else to a fresh
		// layout of the current mode.
		Dimension preferredVisLayout = displayPlugin.getPreferredVisLayout();
		LytDisplay mandatorySpecialLayout = displayPlugin.getSpecialLayout();

		if (preferredVisLayout != null) {
			final LytDisplay appliedLayout;
			if (mandatorySpecialLayout != null) {
				appliedLayout = mandatorySpecialLayout;
			} else {
				appliedLayout = parent.getScreen().getLytMode().getNewLytDisplay();
			}
			EventUtil.invoke(() -> {
				parent.setLytMode(appliedLayout, preferredVisLayout.width, preferredVisLayout.height, true,
						VisDisplay2.LytModeSwitchType.CONDITIONAL);
			});
		}

		// Read before and again after creating views so setViews gets view 0's size as it stands
		// after the plugin and the layout calls have run.
		Dimension imgSize = null;
		if (getVisDisplay().getVisView(0) != null) {
			imgSize = getVisDisplay().getVisView(0).getSize();
		}

		View[][] views = null;
		// A PluginException shows the plugin's own message and any other runtime exception a
		// generic start failure, both later on the event thread; views then stay null.
		try {
			views = displayPlugin.createDisplayViews(newDisplaySet, imgSize, activationMode);
		} catch (PluginException pe) {
			log.error("Creating {} views failed for {}", plugin.getPluginName(), newDisplaySet, pe);
			EventQueue.invokeLater(() -> {
				Message.warning(pe.getUserMessageTitle(), pe.getUserMessage());
			});
		} catch (RuntimeException e) {
			log.error("Creating {} views failed for {}", plugin.getPluginName(), newDisplaySet, e);
			EventQueue.invokeLater(() -> {
				Message.warning(Messages.getString("VisDisplayData.PluginStartFailed.Title"), //$NON-NLS-1$
						MessageFormat.format(Messages.getString("VisDisplayData.PluginStartFailed.Message"), //$NON-NLS-1$
								plugin.getDescription()));
			});
		}

		if (getVisDisplay().getVisView(0) != null) {
			imgSize = getVisDisplay().getVisView(0).getSize();
		}

		if (views != null) {
			setViews(views, imgSize);
		} else {
			// Fallback builds one ImgView2 per frame in the same shape as the frames, e.g. 2 runs
			// of 10 frames give a 2 by 10 array, then switches the plugin off later on the event
			// thread.
			IFrameObjectData[][] frames = newDisplaySet.getFrames();
			views = new View[frames.length][];
			for (int i = 0; i < frames.length; i++) {
				views[i] = new View[frames[i].length];
				for (int j = 0; j < frames[i].length; j++) {
					views[i][j] = new ImgView2(frames[i][j], displaySet);
				}
			}
			setViews(views, imgSize);
			EventQueue.invokeLater(() -> {
				getVisDisplay().getAction(PluginActions.PLUGIN_OFF).perform(null);
			});
		}
	}

	private static boolean isScreenRelayoutRequired(IDisplayPlugin previousPlugin, IDisplayPlugin currentPlugin) {
		// Same object or a missing side needs no relayout; otherwise a change in toolbar or
		// scrollbar wish changes the screen's usable size.
		if (previousPlugin == currentPlugin || previousPlugin == null || currentPlugin == null) {
			return false;
		} else {
			return previousPlugin.wantsDisplayToolbar() != currentPlugin.wantsDisplayToolbar()
					|| previousPlugin.wantsScrollbar() != currentPlugin.wantsScrollbar();
		}
	}

	private boolean isFullScreenSwitchNecessary(ActivationMode activationMode) {
		// Only needed when enabled and the screen is not already 1x1.
		return isFullScreenSwitchEnabled(activationMode) && !parent.getScreen().getLyt().hasDimension(1, 1);
	}

	private boolean isFullScreenSwitchEnabled(ActivationMode activationMode) {
		// Requires a plugin that wants fullscreen, a variable screen layout, a manual activation
		// and an attached display.
		return displayPlugin.wantsFullscreenOnStart() && (parent.getScreen().getLytMode() == MainLayoutType.variable)
				&& (activationMode == ActivationMode.MANUAL) && !getVisDisplay().isDetached();
	}

	public void setSequenceData(IDisplaySet displaySet) {
		// Sets the display set directly, without load count changes or a view rebuild.
		this.displaySet = displaySet;
	}

	private boolean isDisplayShownOnScreen() {
		return parent.isActive();
	}

	public boolean isDefaultPluginActive() {
		// Tests the type rather than identity with defaultPlugin.
		return getPlugin() instanceof DefaultPlugin;
	}

	public void copyAngleMeasurements(View view) {
		// Stores a snapshot from the view, replacing any earlier one, for pasteAngleMeasurements;
		// clear discards it.
		crossSliceAngleMeasurement = CrossSliceAngleMeasurement.newInstance(view);
	}

	public void pasteAngleMeasurements(View view) {
		// Pasting before any copy, or after a clear, only shows a warning.
		if (crossSliceAngleMeasurement == null) {
			CrossSliceAngleMeasurement.showPasteWarningDialog(Messages.getString("CrossSliceAngleMeasurement.PasteFailure.NoData"));
		} else {
			crossSliceAngleMeasurement.paste(view);
		}
	}

	public String getProperty(String key) {
		if (properties == null) {
			return null;
		}
		return properties.getProperty(key);
	}

	public void setProperty(String key, String value) {
		// A null value on a missing map returns without creating it; on an existing map it removes
		// the key.
		if (properties == null) {
			if (value == null) {
				return;
			}
			properties = new Properties();
		}
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}
}
