package com.dordarex.gui.controls.hotregion;

import com.dordarex.jvision.vis.VisHRSet;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * A button drawn over an image: its picture is faint while the mouse is outside (alpha out) and
 * clear while it is over it. It is its own mouse listener and tells its listeners what the mouse
 * does; a parent that takes its mouse listeners away calls the listener methods itself.
 */
public class HotRegion extends JComponent implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the regions are drawn at all.
	 */
	public enum VisibilityStatus {
		DEFAULT, FULLY_TRANSPARENT
	}

	/**
	 * The look of a region: dark or light picture.
	 */
	public enum HotRegionType {
		Normal_Dark, Normal_Light
	}

	private final List<HotRegionListenerExtension> listeners = new CopyOnWriteArrayList<HotRegionListenerExtension>();

	private HotRegionImage image;

	private boolean sendingEvents;

	private boolean inside;

	private float alphaOut = 0.2f;

	private float alpha = alphaOut;

	private int pressX;

	private int pressY;

	private int lastX;

	private int lastY;

	public HotRegion() {
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * From now on entering and leaving the region are reported as events of the view.
	 */
	public void sendEvents() {
		sendingEvents = true;
	}

	public boolean isSendingEvents() {
		return sendingEvents;
	}

	public void setImage(HotRegionImage image) {
		this.image = image;
		repaint();
	}

	public void setType(HotRegionType type) {
	}

	public void addListener(HotRegionListenerExtension listener) {
		listeners.add(listener);
	}

	public void setGrabOffset(int x, int y) {
	}

	public void setAlphaOut(float alphaOut) {
		this.alphaOut = alphaOut;
		updateVisibilityStatus();
	}

	/**
	 * Takes the alpha from the mouse position: alpha in over the region, alpha out elsewhere; none
	 * while the regions are not painted (VisHRSet.visibilityStatus).
	 */
	public void updateVisibilityStatus() {
		alpha = VisHRSet.visibilityStatus == VisibilityStatus.FULLY_TRANSPARENT ? 0 : inside ? VisHRSet.alphaIn : alphaOut;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image == null || image.getIcon() == null || alpha <= 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		image.getIcon().paintIcon(this, g2, (getWidth() - image.getIcon().getIconWidth()) / 2,
			(getHeight() - image.getIcon().getIconHeight()) / 2);
		g2.dispose();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		inside = true;
		updateVisibilityStatus();
		for (HotRegionListenerExtension listener : listeners) {
			listener.hotRegionEntered(this, e);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		inside = false;
		updateVisibilityStatus();
		for (HotRegionListenerExtension listener : listeners) {
			listener.hotRegionExited(this, e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		pressX = lastX = e.getX();
		pressY = lastY = e.getY();
		for (HotRegionListenerExtension listener : listeners) {
			listener.hotRegionPressed(this, e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		for (HotRegionListenerExtension listener : listeners) {
			listener.hotRegionReleased(this, e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		int dxRel = e.getX() - lastX;
		int dyRel = e.getY() - lastY;
		lastX = e.getX();
		lastY = e.getY();
		for (HotRegionListenerExtension listener : listeners) {
			listener.hotRegionDragged(this, e, e.getX() - pressX, e.getY() - pressY, dxRel, dyRel);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
}
