package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.main.windowing.WindowingValue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The predefined windows of the configuration (Config.impaxee.jvision.WINDOWING.PredefinedValues,
 * items with modality, name, center and width) grouped by modality (LEVEL0), then by name (LEVEL1),
 * with the centre and width as leaves. Selecting a node of a preset shows its window in the
 * dialog; a double click applies it as the dialog's OK button does.
 */
public class WindowingTree extends JTree {

	private static final long serialVersionUID = 1L;

	public static final String LEVEL0 = "LEVEL0";

	public static final String LEVEL1 = "LEVEL1";

	public WindowingTree(WindowingTreeDlg dlg) {
		super(createNodes());
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new WindowingTreeCellRenderer());
		// A fixed row height: the dialog scrolls the tree by rows.
		setRowHeight(getFontMetrics(getFont()).getHeight() + 2);
		// From the last row up, so that each modality opens on its presets only.
		for (int row = getRowCount() - 1; row >= 0; row--) {
			expandRow(row);
		}
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeSelectionListener(e -> {
			WindowingValue value = getValue(e.getNewLeadSelectionPath());
			if (value != null) {
				dlg.setValue(value);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && getValue(getPathForLocation(e.getX(), e.getY())) != null) {
					findFirstButton(dlg.getContentPane()).doClick();
				}
			}
		});
	}

	private static DefaultMutableTreeNode createNodes() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		Map<String, WindowingTreeNode> modalities = new LinkedHashMap<String, WindowingTreeNode>();
		for (IConfigurationProvider item : Config.impaxee.jvision.WINDOWING.PredefinedValues.getList()) {
			String modality = item.getString("modality");
			WindowingTreeNode group = modalities.computeIfAbsent(modality == null ? "" : modality, name -> new WindowingTreeNode(LEVEL0, name, null));
			WindowingValue value = new WindowingValue(Integer.parseInt(item.getString("center").trim()), Integer.parseInt(item.getString("width").trim()));
			WindowingTreeNode preset = new WindowingTreeNode(LEVEL1, item.getString("name"), value);
			preset.add(new WindowingTreeNode("center", String.valueOf(value.getCenter()), value));
			preset.add(new WindowingTreeNode("width", String.valueOf(value.getWidth()), value));
			group.add(preset);
		}
		modalities.values().forEach(root::add);
		return root;
	}

	/**
	 * The window of the preset that the path leads to, or null.
	 */
	private static WindowingValue getValue(TreePath path) {
		return path != null && path.getLastPathComponent() instanceof WindowingTreeNode ? ((WindowingTreeNode) path.getLastPathComponent()).getValue() : null;
	}

	/**
	 * The first button below the container; in a StandardDialog, the OK button of the button row,
	 * which comes before the content.
	 */
	private static JButton findFirstButton(Container container) {
		for (Component child : container.getComponents()) {
			JButton button = child instanceof JButton ? (JButton) child : child instanceof Container ? findFirstButton((Container) child) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}
}
