package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.frameofreference.DefaultWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeInfoGlobal;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.IDisplaySynchronizationListener;
import com.renvorio.pacs.impaxee.sync.SynchronizationSupport;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.main.TabDefRecord;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This is the default implementation of the interface {@link IDisplayPlugin}. A new display plugin should extend this class instead of extending directly the interface and thus needing to
 * implement all methods of this interface.
 * 
 */
public abstract class AbstractDisplayPlugin implements IDisplayPlugin {

	private List<TabDefRecord> tabRecords;

	protected VisDisplayData visDisplayData;

	/** The plugin that this instance belongs to. */
	protected IPlugin plugin;

	public AbstractDisplayPlugin(VisDisplayData visDisplayData, IPlugin plugin) {
		this.visDisplayData = visDisplayData;
		this.plugin = plugin;

		// Listens to this display's mouse mode info, and also to the global one when they differ,
		// so global mode changes still reach this plugin. cleanUp removes both registrations.
		getMouseModeInfo().addMouseModeInfoListener(this);
		if (!(getMouseModeInfo() instanceof MouseModeInfoGlobal)) {
			MouseModeInfoGlobal.getInstance().addMouseModeInfoListener(this);
		}
	}

	@Override
	public void cleanUp() {
		MouseModeInfoGlobal.getInstance().removeMouseModeInfoListener(this);
		getMouseModeInfo().removeMouseModeInfoListener(this);
	}

	@Override
	public List<TabDefRecord> getTabRecords() {
		// Built once on the first call, so later results of getToolBarComponents are not picked
		// up. A null array gives an empty list, and null panels are skipped.
		if (tabRecords == null) {
			tabRecords = new ArrayList<TabDefRecord>();
			IToolBarTabPanel[] panels = getToolBarComponents();
			if (panels != null) {
				for (IToolBarTabPanel panel : panels) {
					if (panel != null) {
						tabRecords.add(new TabDefRecord(panel, panel.getTitle()));
					}
				}
			}
		}

		return tabRecords;
	}

	@Override
	public void setSelectedTabIndex(int selectedIndex) {
		// Does nothing before getTabRecords has built the list. Only the record at selectedIndex
		// is marked selected, so an index out of range clears all of them.
		if (tabRecords != null) {
			int tabRecordsCount = tabRecords.size();
			for (int index = 0; index < tabRecordsCount; index++) {
				tabRecords.get(index).setSelected(index == selectedIndex);
			}
		}
	}

	@Override
	public boolean wantsFullscreenOnStart() {
		return false;
	}

	@Override
	public IMouseModeInfo getMouseModeInfo() {
		return MouseModeInfoGlobal.getInstance();
	}

	@Override
	public IPluginNavigationHandlers getNavigationHandlers() {
		return null;
	}

	@Override
	public IWorldToWorldTransformer getWorldToWorldTransformer() {
		return DefaultWorldToWorldTransformer.INSTANCE;
	}

	@Override
	public boolean isMeasuringAllowed() {
		// Should measurements be allowed for this plugin?
		return true;
	}

	@Override
	public boolean wantsDisplayToolbar() {
		return true;
	}

	@Override
	public boolean wantsScrollbar() {
		return true;
	}

	@Override
	public void mouseModeChanged() {
		if (tabRecords != null) {
			for (TabDefRecord tabRecord : tabRecords) {
				tabRecord.tabComp.updateGUI();
			}
		}

		// update cursor icons
		if (visDisplayData != null && getMouseModeInfo() != null) {

			IMouseModeInfo mouseMode = getMouseModeInfo();

			VisDisplay2 vd = visDisplayData.getVisDisplay();

			// Every view gets the cursor of the current mode and is redrawn.
			for (int vi = 0; vi < vd.getVisViewCount(); vi++) {
				Vis2 v = vd.getVisView(vi);

				v.getMouseHandler().setCursor(mouseMode.getCursor(v));
				v.invalidate();		// Force the view to be repainted
				v.repaint();
			}
		}
	}

	@Override
	public void hotregionOutsideModeChanged(boolean inside) {
		// The inside argument is not read. Both flags come from the mouse mode info and apply to
		// all views alike.
		if (visDisplayData != null && getMouseModeInfo() != null) {

			IMouseModeInfo mouseMode = getMouseModeInfo();

			boolean areHRsInside = mouseMode.areHotRegionsInside();
			boolean areHRsEnabled = mouseMode.areHotRegionsEnabled();
			VisDisplay2 vd = visDisplayData.getVisDisplay();

			for (int vi = 0; vi < vd.getVisViewCount(); vi++) {
				Vis2 v = vd.getVisView(vi);

				v.updateHROutsideMode(areHRsInside);
				if (areHRsEnabled) {
					v.addHRs();
				} else {
					v.removeHRs();
				}

				v.invalidate(); // Force the view to be repainted
				v.repaint();
			}
		}
	}

	@Override
	public List<PAction> getInvalidGlobalActions() {
		// Returns a new empty list on every call, so no actions are invalid by default.
		return new ArrayList<PAction>();
	}

	@Override
	public List<PAction> getInvalidDisplayToolbarActions() {
		return new ArrayList<PAction>();
	}

	@Override
	public boolean isAbleToHandleLayoutChanges() {
		return true;
	}

	@Override
	public boolean isAggregating() {
		return true;
	}

	@Override
	public final boolean isLayerable() {
		// LAYERABLE counts as layerable, and isReusable treats every value except NONE as
		// reusable, so a layerable plugin is always reusable.
		return getMultiSeriesSupport() == MultiSeriesSupport.LAYERABLE;
	}

	@Override
	public final boolean isReusable() {
		return getMultiSeriesSupport() != MultiSeriesSupport.NONE;
	}

	@Override
	public PluginReusability checkReusability(IDisplaySet displaySet, ActivationMode mode) {
		return PluginReusability.REUSE_ALLOWED;
	}

	/**
	 * Wraps the given views array in another array behaving like a new column.
	 * 
	 * @param views
	 *            An array of views
	 * @return <code>null</code>, if the views argument is <code>null</code> or an empty array or an array of size 1 containing <code>null</code>. Otherwise an array with the input array
	 *         wrapped in it.
	 */
	public View[][] wrapViews(View... views) {
		// Only a lone null element counts as no views, so {v, null} is still wrapped.
		if (ArrayUtils.isEmpty(views) || (views.length == 1 && views[0] == null)) {
			return null;
		}

		// One row that holds the given array itself, not a copy.
		return new View[][] { views };
	}

	/**
	 * Returns Semantics about the multi series support.
	 * 
	 * @return if the plugin can deal with multiple series at once and if it support series layering
	 */
	protected abstract MultiSeriesSupport getMultiSeriesSupport();

	@Override
	public LytDisplay getSpecialLayout() {
		return null;
	}

	@Override
	public Set<IDisplaySet> getDisplaySets() {
		// visDisplayData must be non-null here. The returned sets are immutable: empty when no
		// display set is assigned, otherwise holding just that one.
		IDisplaySet displaySet = visDisplayData.getDisplaySet();
		if (displaySet == null) {
			return Collections.emptySet();
		}
		return Collections.singleton(displaySet);
	}

	@Override
	public List<PAction> getPluginContextMenuButtonActions(View view) {
		// Capacity 3 is only a size hint, and the list starts empty.
		return new ArrayList<PAction>(3);
	}

	@Override
	public List<PAction> getPluginContextMenuTextActions(View view) {
		return new ArrayList<PAction>(1);
	}

	@Override
	public List<VisData> getSecondaryCaptureVisDatas(PDataScope scope) {
		return AbstractPDataAction.getVisDatas(scope);
	}

	@Override
	public boolean simpleAnimate() {
		return false;
	}

	@Override
	public SynchronizationSupport getSynchronizationSupport() {
		return SynchronizationSupport.MANUAL_SYNCHRONIZATION_ONLY;
	}

	@Override
	public IDisplaySynchronizationListener getSynchronizationListener() {
		return null;
	}

	@Override
	public void handleTEvent(TEvent e, Object o) {
		// no generic operation required
	}

	@Override
	public void notifyHangupCompleted() {
		// nothing to do by default
	}

	@Override
	public boolean support4D() {
		return false;
	}

	@Override
	public I4DProperties get4DProperties() {
		return visDisplayData.get4DPropertiesBasedOnVisDataHolder();
	}

	@Override
	public PIcon getStatusIcon() {
		return null;
	}

}
