package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.seriesselection.DisplaySetSelectionPanel;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.renderer.Renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * One cell of a display: it shows the view of one image, with the view's hot regions over it. A
 * press makes its image the last modified one; the wheel steps the display through its images
 * unless the renderer takes the wheel itself.
 */
public class Vis2 extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final Color LAST_MODIFIED_COLOR = new Color(0xE0A000);

	private final VisDisplay2 display;

	private final MouseHandler mouseHandler = new MouseHandler();

	private VisData vis;

	private VisHRSet hrSet;

	private boolean zoomHREnabled = true;

	private RGBBufferedImageHolder buffer;

	/** The mouse position over the cell, or null when the mouse is outside. */
	private Point mousePosition;

	Vis2(VisDisplay2 display) {
		this.display = display;
		setLayout(null);
		setOpaque(true);
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		addMouseWheelListener(mouseHandler);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), VisHRTags.DELETE_ROI);
		getActionMap().put(VisHRTags.DELETE_ROI, new DeleteActivePOAction());
	}

	/**
	 * The Delete key removes the active presentation object of the cell of the last modified
	 * image.
	 */
	private class DeleteActivePOAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean isEnabled() {
			return vis != null && vis == VisData.getLastModified() && mouseHandler.getActivePO() != null;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			mouseHandler.removeActivePO();
		}
	}

	public VisDisplay2 getVisDisplay() {
		return display;
	}

	/**
	 * The image shown, or null.
	 */
	public VisData getVisData() {
		return vis;
	}

	void setVisData(VisData vis) {
		if (this.vis != vis) {
			mouseHandler.setActivePO(null);
			this.vis = vis;
			if (hrSet != null) {
				addHRs();
			}
		}
		repaint();
	}

	public View getView() {
		return vis == null ? null : vis.getView();
	}

	public MouseHandler getMouseHandler() {
		return mouseHandler;
	}

	public void makeTheLastModified() {
		if (vis != null) {
			vis.makeTheLastModified();
		}
	}

	/**
	 * Puts the hot regions that the renderer gives for the view over the cell.
	 */
	public void addHRs() {
		removeHRs();
		View view = getView();
		if (view != null) {
			hrSet = view.getRenderer().getHRSet(hrSet, this, view);
		}
		if (hrSet != null) {
			for (HotRegion hr : hrSet) {
				add(hr);
			}
			setZoomHREnabled(zoomHREnabled);
		}
		revalidate();
		repaint();
	}

	public void removeHRs() {
		if (hrSet != null) {
			for (HotRegion hr : hrSet) {
				remove(hr);
			}
		}
		repaint();
	}

	public void updateHROutsideMode(boolean inside) {
		if (hrSet != null) {
			hrSet.updateHRs();
		}
	}

	/**
	 * Whether the zoom hot region can be used (not in true-size zoom).
	 */
	public void setZoomHREnabled(boolean enabled) {
		zoomHREnabled = enabled;
		HotRegion zoom = hrSet == null ? null : hrSet.getHR(VisHRTags.ZOOM);
		if (zoom != null) {
			zoom.setEnabled(enabled);
		}
	}

	/**
	 * Lays the hot regions out over the cell.
	 */
	@Override
	public void doLayout() {
		if (hrSet != null) {
			hrSet.relayout(getWidth(), getHeight(), true);
		}
	}

	/**
	 * Shows the popup menu of the view (ActionUIUtilities.createViewPopupMenu) when it has entries.
	 */
	private void showPopupMenu(MouseEvent e) {
		JPopupMenu menu = ActionUIUtilities.createViewPopupMenu();
		if (menu.getComponentCount() > 0) {
			menu.show(this, e.getX(), e.getY());
		}
	}

	public void hotRegionPressed(HotRegion hr, MouseEvent e) {
		makeTheLastModified();
		if (ImageHRSet.DISPLAY_SET_LABEL.equals(hr.getName())) {
			DisplaySetSelectionPanel.showAsPopup(e, display);
			return;
		}
		View view = getView();
		if (view != null && view.getRenderer().handleHotRegionPressed(hr.getName(), hr.getBounds(), e, view)) {
			repaint();
		}
	}

	public void hotRegionReleased(HotRegion hr, MouseEvent e) {
		View view = getView();
		if (view != null && view.getRenderer().handleHotRegionReleased(hr.getName(), e, mouseHandler.dragX, mouseHandler.dragY, view)) {
			repaint();
		}
	}

	public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
		mouseHandler.dragX = dxAbs;
		mouseHandler.dragY = dyAbs;
		View view = getView();
		if (view != null && view.getRenderer().handleHotRegionDragged(hr.getName(), e, dxAbs, dyAbs, dxRel, dyRel, view)) {
			repaint();
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		View view = getView();
		int w = getWidth();
		int h = getHeight();
		if (view == null || w <= 0 || h <= 0) {
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, w, h);
			return;
		}
		if (buffer == null || buffer.getWidth() != w || buffer.getHeight() != h) {
			if (buffer != null) {
				buffer.release();
			}
			buffer = new RGBBufferedImageHolder(w, h);
		}
		view.setMousePosition(mousePosition);
		view.paint(buffer);
		g.drawImage(buffer.getImage(), 0, 0, null);
		if (vis == VisData.getLastModified()) {
			g.setColor(LAST_MODIFIED_COLOR);
			g.drawRect(0, 0, w - 1, h - 1);
		}
	}

	/**
	 * Handles the mouse on the cell and passes it on to the hot region under it.
	 */
	public class MouseHandler extends MouseAdapter {

		private HotRegion pressed;

		private HotRegion entered;

		private int dragX;

		private int dragY;

		private PresentationObject activePO;

		/**
		 * The presentation object that the user selected on the view, or null.
		 */
		public PresentationObject getActivePO() {
			return activePO;
		}

		public void setActivePO(PresentationObject po) {
			if (activePO != null) {
				activePO.select(false);
			}
			activePO = po;
			if (po != null) {
				po.select(true);
			}
			repaint();
		}

		/**
		 * Removes the active presentation object from the view.
		 */
		public void removeActivePO() {
			View view = getView();
			PresentationObject po = activePO;
			setActivePO(null);
			if (view != null && po != null) {
				view.removePO(po);
			}
		}

		/**
		 * Makes the topmost presentation object under the point the active one, or none.
		 */
		private void selectPOAt(MouseEvent e) {
			View view = getView();
			PresentationObject found = null;
			if (view != null) {
				PickingResult pixel = view.getRenderer().pick(e.getX(), e.getY());
				for (Overlay overlay : view.getPresentationObjects()) {
					if (((PresentationObject) overlay).contains(pixel.imageX, pixel.imageY)) {
						found = (PresentationObject) overlay;
					}
				}
			}
			setActivePO(found);
		}

		public void setCursor(Cursor cursor) {
			Vis2.this.setCursor(cursor);
		}

		private HotRegion regionAt(MouseEvent e) {
			Component c = SwingUtilities.getDeepestComponentAt(Vis2.this, e.getX(), e.getY());
			return c instanceof HotRegion && c.isEnabled() ? (HotRegion) c : null;
		}

		private MouseEvent convert(MouseEvent e, HotRegion hr) {
			return SwingUtilities.convertMouseEvent(Vis2.this, e, hr);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			makeTheLastModified();
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
				return;
			}
			pressed = regionAt(e);
			dragX = 0;
			dragY = 0;
			if (pressed != null) {
				pressed.mousePressed(convert(e, pressed));
			} else if (SwingUtilities.isLeftMouseButton(e)) {
				selectPOAt(e);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopupMenu(e);
			}
			if (pressed != null) {
				pressed.mouseReleased(convert(e, pressed));
				pressed = null;
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (pressed != null) {
				pressed.mouseDragged(convert(e, pressed));
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			mousePosition = null;
			repaint();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			mousePosition = e.getPoint();
			repaint();
			HotRegion now = regionAt(e);
			if (now != entered) {
				if (entered != null) {
					entered.mouseExited(convert(e, entered));
				}
				if (now != null) {
					now.mouseEntered(convert(e, now));
				}
				entered = now;
			}
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			makeTheLastModified();
			View view = getView();
			Renderer renderer = view == null ? null : view.getRenderer();
			if (renderer != null && renderer.wantsMouseWheelEvent(e)) {
				if (renderer.handleMouseWheel(e, view)) {
					repaint();
				}
			} else {
				display.setNavigationPosition(display.getNavigPos() + e.getWheelRotation());
			}
		}
	}
}
