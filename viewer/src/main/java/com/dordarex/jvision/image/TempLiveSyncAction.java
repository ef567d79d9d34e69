/*
 * Keyboard action, Alt+L by default, that sends a live sync event at the mouse pointer's position
 * in the last modified view.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

public class TempLiveSyncAction extends AbstractPAction
{
	public final static String ID = "TempLiveSync";
	
	/**
	 * Message key of the caption.
	 */
	private static final String	ACTION_LIVE_SYNC = "ACTION_MAIN_NAVIGATION_TEMPORARY_POINTOFINTEREST";

	@Override
	public String getCaption()
	{
		return Messages.getString(ACTION_LIVE_SYNC);
	}

	@Override
	public String getGroupName()
	{
		return GENERAL_GROUP;
	}

	@Override
	public KeyShortcut getDefaultShortcut()
	{
		return new KeyShortcut(KeyEvent.VK_L, InputEvent.ALT_MASK);
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public String getToolTipText()
	{
		return getCaption();
	}

	@Override
	public boolean perform(Component target)
	{
		// Returns false when no view has been modified yet; nothing is notified in that case.
		VisData visData = VisData.getLastModified();
		if (visData == null)
		{
			return false;
		}
		notifyActionPerformed();
		// The pointer is read in screen coordinates and converted in place to the view's visual
		// component coordinates before being sent.
		Point currentMousePos = MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(currentMousePos, visData.getVisual());
		visData.getView().sendLiveSyncEvent(currentMousePos);
		return true;
	}
}
