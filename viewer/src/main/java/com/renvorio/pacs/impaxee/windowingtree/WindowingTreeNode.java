package com.renvorio.pacs.impaxee.windowingtree;

import com.dordarex.jvision.main.windowing.WindowingValue;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the windowing tree: a group (WindowingTree.LEVEL0 or LEVEL1) or a "center" or "width"
 * leaf. The nodes of a preset and its leaves carry its window.
 */
public class WindowingTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final WindowingValue value;

	/**
	 * @param text the label of the node
	 * @param value the window of the preset, null for a group of presets
	 */
	public WindowingTreeNode(String id, String text, WindowingValue value) {
		super(text);
		this.id = id;
		this.value = value;
	}

	public String getID() {
		return id;
	}

	public WindowingValue getValue() {
		return value;
	}
}
