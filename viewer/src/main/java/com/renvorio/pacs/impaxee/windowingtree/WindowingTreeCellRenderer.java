/*
 * Draws windowing tree nodes as labels: a WindowingTreeNode with ID "center" or "width" gets the
 * matching icon, WindowingTree.LEVEL0 and LEVEL1 nodes get plain text, and anything else goes to
 * the default renderer, the only path that uses the selection and focus flags. The two icons are
 * loaded once in the static block, and the dialog reuses them beside its spinners.
 */
package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WindowingTreeCellRenderer extends DefaultTreeCellRenderer {
	static final PIcon iconCenter;
	static final PIcon iconWidth;
	static {
		IAIconFactory factory = IAIconFactory.create(14);
		iconCenter = factory.loadIcon("windowingcenter.gif");
		iconWidth = factory.loadIcon("windowingwidth.gif");
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (value instanceof WindowingTreeNode) {
			WindowingTreeNode node = (WindowingTreeNode)value;
			if (node.getID().equals("center")) {
				return ComponentFactory.instance.createLabel(value.toString(), iconCenter);
			} else if (node.getID().equals("width")) {
				return ComponentFactory.instance.createLabel(value.toString(), iconWidth);
			}
			else if ((node.getID().equals(WindowingTree.LEVEL0))||(node.getID().equals(WindowingTree.LEVEL1))) {
				String stringValue = value.toString();
				// A null or empty node text would give a blank row, so a localized missing-name
				// placeholder in angle brackets is shown instead.
				if (stringValue == null || stringValue.length() == 0) {
					stringValue = "<" + Messages.getString("WindowingTreeCellRenderer.MissingName") + ">";
				}
				return ComponentFactory.instance.createLabel(stringValue);
			} 
		}
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
	
}
