package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStatePoolCollector;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.impaxee.valuemapping.suv.SUVUtil;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.renderer.IWindowableRenderer;
import com.dordarex.jvision.renderer.ImageRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * A display of a screen: it shows the images of one display set through its plugin, in a grid of
 * cells (Vis2) starting at its navigation position, with a scroll bar and a toolbar that the
 * screen lays out beside it.
 */
public class VisDisplay2 extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * When a new grid is applied: always, or only when it differs from the current one.
	 */
	public enum LytModeSwitchType {
		ALWAYS, CONDITIONAL
	}

	private VisScreen2 screen;

	private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 1, 0, 1);

	private final JToolBar toolBar = new JToolBar();

	private final List<Vis2> visViews = new ArrayList<Vis2>();

	private LytDisplay lyt = MainLayoutType.variable.getNewLytDisplay();

	private int navigPos;

	private final VisDisplayData data;

	public VisDisplay2(VisScreen2 screen) {
		this.screen = screen;
		setBackground(Color.BLACK);
		setOpaque(true);
		toolBar.setFloatable(false);
		scrollBar.setVisible(false);
		scrollBar.addAdjustmentListener(e -> {
			if (e.getValue() != navigPos) {
				setNavigationPosition(e.getValue());
			}
		});
		applyLyt();
		data = new VisDisplayData(this);
	}

	public VisDisplayData getData() {
		return data;
	}

	public boolean hasData() {
		return data.hasData();
	}

	public VisScreen2 getScreen() {
		return screen;
	}

	public void setScreen(VisScreen2 screen) {
		this.screen = screen;
	}

	public JScrollBar getScrollBar() {
		return scrollBar;
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * The images of the current stack.
	 */
	public List<VisData> getVis() {
		return data.getVis();
	}

	public VisData getVis(int index) {
		return data.getVis(index);
	}

	/**
	 * Whether the last modified image is one of this display's.
	 */
	public boolean hasLastModified() {
		VisData last = VisData.getLastModified();
		return last != null && last.getParent() == data;
	}

	/**
	 * Shows the display set, in the plugin that the autostart rules choose or the current one. A
	 * display that held the last modified image holds it afterwards: its first shown image.
	 *
	 * @param navigationPosition the image to show first; null for the first
	 * @param isPluginReuseAllowed whether the current plugin may go on when it can show the
	 *            display set
	 */
	public void initVisDisplay(IDisplaySet displaySet, Integer navigationPosition, boolean isPluginReuseAllowed, ActivationMode mode) {
		boolean current = hasLastModified();
		if (hasData()) {
			data.save();
			data.clear(true);
		}
		boolean userInversion = data.initVisDisplayData(displaySet, null, isPluginReuseAllowed, mode == ActivationMode.HANGUP);
		applyMostRecentPresState(null);
		if (userInversion) {
			for (VisData vis : data.getVisInAllRuns()) {
				Renderer renderer = vis.getView().getLeafRenderer();
				if (renderer instanceof ImageRenderer) {
					((ImageRenderer) renderer).setInverted(true);
				}
			}
		}
		for (VisData vis : data.getVisInAllRuns()) {
			Renderer renderer = vis.getView().getLeafRenderer();
			if (renderer instanceof IWindowableRenderer) {
				SUVUtil.initSUVMappingForFrame(this, (IWindowableRenderer) renderer);
			}
		}
		navigPos = -1;
		setNavigationPosition(navigationPosition == null ? 0 : navigationPosition);
		if (current) {
			visViews.get(0).makeTheLastModified();
		}
		updateScrollBar();
		addAllVisHRs();
		updateAllVisHRsOutsideMode();
		updateActionStates();
	}

	/**
	 * The position in the current stack of the image in the first cell.
	 */
	public int getNavigPos() {
		return navigPos;
	}

	/**
	 * Shows the images from the position on, kept within the stack. When the display holds the
	 * last modified image, the image now in the first cell becomes the last modified one.
	 */
	public void setNavigationPosition(int position) {
		int pos = Math.max(0, Math.min(position, data.getVisCount() - 1));
		if (pos != navigPos) {
			boolean current = hasLastModified();
			navigPos = pos;
			scrollBar.setValue(pos);
			updateData(false);
			if (current) {
				visViews.get(0).makeTheLastModified();
			}
		}
	}

	/**
	 * Gives each cell its image from the navigation position on, or from the first image while the
	 * stack ends before the position (a plugin of a single view); the position is kept for later.
	 *
	 * @param invalidate whether the images are to be drawn anew, e.g. after their data changed
	 */
	public void updateData(boolean invalidate) {
		int first = navigPos < data.getVisCount() ? navigPos : 0;
		for (int i = 0; i < visViews.size(); i++) {
			VisData vis = data.getVis(first + i);
			if (invalidate && vis != null) {
				vis.getView().invalidate();
			}
			visViews.get(i).setVisData(vis);
		}
		repaint();
	}

	/**
	 * Fits the scroll bar to the stack; it shows when the plugin wants one and there is more than
	 * one image.
	 */
	public void updateScrollBar() {
		int length = data.getVisCount();
		scrollBar.setValues(Math.max(navigPos, 0), 1, 0, Math.max(length, 1));
		scrollBar.setBlockIncrement(Math.max(1, visViews.size()));
		boolean visible = length > 1 && data.getDisplayPlugin() != null && data.getDisplayPlugin().wantsScrollbar();
		if (scrollBar.isVisible() != visible) {
			scrollBar.setVisible(visible);
			if (screen != null) {
				screen.revalidate();
			}
		}
	}

	public LytDisplay getLyt() {
		return lyt;
	}

	public void setLytMode(LytDisplay lyt, int cols, int rows, boolean update) {
		setLytMode(lyt, cols, rows, update, LytModeSwitchType.ALWAYS);
	}

	/**
	 * Shows the images in a grid of cols x rows cells.
	 *
	 * @param update whether the cells get their images and are drawn at once
	 */
	public void setLytMode(LytDisplay lyt, int cols, int rows, boolean update, LytModeSwitchType switchType) {
		if (switchType == LytModeSwitchType.CONDITIONAL && lyt.getMainLayoutType() == this.lyt.getMainLayoutType()
			&& this.lyt.hasDimension(cols, rows)) {
			return;
		}
		lyt.setDimension(cols, rows);
		this.lyt = lyt;
		applyLyt();
		if (update) {
			updateData(false);
			updateScrollBar();
			addAllVisHRs();
		}
	}

	private void applyLyt() {
		for (Vis2 vis : visViews) {
			vis.removeHRs();
		}
		removeAll();
		visViews.clear();
		setLayout(new GridLayout(lyt.getRows(), lyt.getCols(), 1, 1));
		for (int i = 0; i < lyt.getCols() * lyt.getRows(); i++) {
			Vis2 vis = new Vis2(this);
			visViews.add(vis);
			add(vis);
		}
		revalidate();
	}

	public int getVisViewCount() {
		return visViews.size();
	}

	/**
	 * The cell, or null for an index outside the grid.
	 */
	public Vis2 getVisView(int index) {
		return index >= 0 && index < visViews.size() ? visViews.get(index) : null;
	}

	/**
	 * Drops the images before a new plugin shows the display set.
	 *
	 * @param resetNavigation whether the new plugin starts at the first image (on hang-up and
	 *            autostart) rather than at the current one
	 */
	public void clearForNewPlugin(boolean resetNavigation) {
		data.clear(true);
		for (Vis2 vis : visViews) {
			vis.removeHRs();
			vis.setVisData(null);
		}
		if (resetNavigation) {
			navigPos = 0;
		}
	}

	/**
	 * Whether the display is outside any screen.
	 */
	public boolean isDetached() {
		return screen == null;
	}

	/**
	 * Whether the display is laid out on its screen.
	 */
	public boolean isActive() {
		return screen != null && screen.getDisplays().contains(this);
	}

	/**
	 * Whether the plugin may run on this display: not one that needs no display.
	 */
	public boolean isPluginAllowed(IPlugin plugin) {
		return !plugin.noDisplayPlugin();
	}

	/**
	 * Applies the presentation state, or with null the most recent one of the study that
	 * references the shown images: each view shows the regions of interest that it gives the
	 * view's image.
	 */
	public void applyMostRecentPresState(Attributes presentationState) {
		List<IFrameObjectData> frames = data.getFrameData();
		Attributes state = presentationState;
		boolean changed = false;
		if (state == null && !frames.isEmpty()) {
			Set<String> uids = new HashSet<String>();
			for (IFrameObjectData frame : frames) {
				uids.add(frame.getDicomObject().getString(Tag.SOPInstanceUID));
			}
			IPresentationStateInfo info = frames.get(0).getParent().getParent().getFramePresentationStateProviderContainer()
				.getMostRecentPresentationStateInfo(uids);
			state = info == null ? null : info.getDataset();
			changed = info != null && info.containsUnsavedGraphicAnnotations();
		}
		if (state == null) {
			return;
		}
		for (VisData vis : data.getVisInAllRuns()) {
			vis.getView().setPresentationObjects(PresentationStatePoolCollector.createPresentationObjects(state, vis.getFrameData()), changed);
			if (vis.getView() instanceof ImgView2) {
				PresentationStatePoolCollector.applyWindow(state, (ImgView2) vis.getView(), changed);
			}
		}
	}

	public void addAllVisHRs() {
		for (Vis2 vis : visViews) {
			vis.addHRs();
		}
	}

	public void updateAllVisHRsOutsideMode() {
		boolean inside = data.getDisplayPlugin() != null && data.getDisplayPlugin().getMouseModeInfo().areHotRegionsInside();
		for (Vis2 vis : visViews) {
			vis.updateHROutsideMode(inside);
		}
	}

	public boolean hasAction(String id) {
		return getAction(id) != null;
	}

	/**
	 * The action of the ID that works on this display, or null.
	 */
	public PAction getAction(String id) {
		return PActionRegistry.getAction(id);
	}

	/**
	 * Tells the actions' buttons that the display's data or plugin changed.
	 */
	public void updateActionStates() {
		if (data != null) {
			ActionContextManager.singleton.contextChanged(data);
		}
	}

	/**
	 * Tells the actions' buttons that SUV can be switched on for the display's images.
	 */
	public void updateSUVEnabledState() {
		updateActionStates();
	}

	/**
	 * Tells the actions' buttons that SUV was switched on.
	 */
	public void updateSUVSelectionState() {
		updateActionStates();
	}

	/**
	 * Tells the actions' buttons that the display's grid changed.
	 */
	public void updateAllActionsRegardingLayoutChanges() {
		updateActionStates();
	}

	/**
	 * Gives images of the display the window and draws them anew: flag 256 the last modified image,
	 * 32 the selected images, 16 all images. Each keeps the modality rescale that its window carries
	 * (the base of SUV). Their presentation state then counts as changed.
	 *
	 * @param source what changed the window, e.g. the windowing dialog
	 */
	public void onWindowingValueChange(WindowValue window, int flags, Object source) {
		Iterable<VisData> images = (flags & 16) != 0 ? data.getVisInAllRuns() : (flags & 32) != 0 ? data.getSelectedVis()
			: (flags & 256) != 0 && hasLastModified() ? List.of(VisData.getLastModified()) : List.of();
		for (VisData vis : images) {
			if (vis.getView() instanceof ImgView2) {
				((ImgView2) vis.getView()).setWindow(window.getCenter(), window.getWidth(), true);
			}
		}
	}
}
