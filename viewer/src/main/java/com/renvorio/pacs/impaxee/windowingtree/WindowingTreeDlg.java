/*
 * Dialog for picking a window center and width, either from the predefined-value tree or typed
 * into two spinners, plus the scope that receives it. The constructor's order matters: the tree
 * must exist before createMainPanel wraps it, and the spinners and radios that panel builds must
 * exist before initValues fills them from the display's current view. The tree gets a reference to
 * this dialog, and setValue loads a WindowingValue into the spinners. OK maps the chosen radio to
 * an event flag and sends both through apply to the VisDisplay2.
 */
package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.windowing.WindowingValue;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.expressions.EvaluableUtils;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class WindowingTreeDlg extends StandardDialog {

	private JPanel panelApplyOptions = null;

	private JRadioButton radioSingle = null;              // Apply to Single

	private JRadioButton radioSelected = null;            // Apply to Selected

	private JRadioButton radioAll = null;                 // Apply to All

	private JScrollPane scrollPane = null;

	private WindowingTree tree = null;
	

	/**
	 * Display that seeds the initial values and receives the result; when null, apply does nothing
	 * and no scope radio is preselected.
	 */
	private VisDisplay2 listener = null;
			

	private JSpinner centerSpinner;
	
	private JSpinner widthSpinner;
	
	public WindowingTreeDlg(VisDisplay2 vis) {
		super(JVision2.getMainFrame(), Messages.getString("FRAMETITLE_WINDOWINGTREE"));
		addOKButton(new OKAction());
		addCancelButton(new CancelAction());
		// Must be set before createMainPanel, which preselects "All" only when a listener is
		// present.
		listener = vis;
		tree = new WindowingTree(this);
		tree.setOpaque(false);
		// set content must be called before pack().
		setContent(createMainPanel());

		initValues(vis);
		// Packs display
		pack();
		initLocation();
	}

	private void initValues(VisDisplay2 vis) {
		// Picks the source view by falling back through the last-modified vis, then the vis at the
		// navigation position, each kept only if selected, then the display's first selected vis.
		VisData baseVis = vis.hasLastModified() ? VisData.getLastModified() : null;
		if (baseVis == null || !baseVis.isSelected()) {
			baseVis = vis.getVis(vis.getNavigPos());
			if (baseVis == null || !baseVis.isSelected()) {
				baseVis = vis.getData().getFirstSelectedVis();
			}
		}
		
		// With no source view the spinners keep their 1.0 defaults and the Selected scope is
		// disabled, since no selected vis was found.
		if (baseVis == null) {
			radioSelected.setEnabled(false);
			return;
		}
		
		View data = baseVis.getView();
		if (data instanceof ImgView2) {
			WindowHandlerBase windowHandler = ((ImgView2) data).getWindowHandler();
			if (windowHandler != null) {
				// Image views read the live window; width is shown as a magnitude, e.g. -350.4
				// rounds to -350 and becomes 350, matching the width spinner's minimum of 0.
				double width = roundSelectively(windowHandler.getWindow().getWidth());
				if (width < 0) {
					width = -width;
				}
				centerSpinner.setValue(roundSelectively(windowHandler.getWindow().getCenter()));
				widthSpinner.setValue(width);
			}
		}
		else {
			// Other views expose the window as renderer string properties; a missing or
			// non-numeric value leaves that spinner as it was, and width is not sign-corrected on
			// this path.
			Renderer renderer = data.getLeafRenderer();
			Object value = renderer.resolveString("WINDOW_WIDTH");
			
			try {
				if (value != null) {
					widthSpinner.setValue(EvaluableUtils.toDouble(value));
				}
			} catch (NumberFormatException e) {
				// Ignore!
			}
			value = renderer.resolveString("WINDOW_CENTER");
			
			try {
				if (value != null){
					centerSpinner.setValue(EvaluableUtils.toDouble(value));
				}
			} catch (NumberFormatException e) {
				// Ignore!
			}
		}
		
	}

	/**
	 * Keeps fractions only for values strictly between -10 and 10; others are rounded, e.g. 9.7
	 * stays 9.7, 10.4 becomes 10.0 and -12.5 becomes -12.0 because Math.round rounds halves
	 * upward.
	 */
	private static double roundSelectively(double value) {
		if (-10 < value && value < 10) {
			return value;
		}
		return Math.round(value);
	}
	
	private JPanel createMainPanel() {
		JPanel retPanel = new JPanel();
		retPanel.setBorder(ComponentFactory.instance.createEmptyBorder(5));
		retPanel.setLayout(new RowLayout(10));

		panelApplyOptions = new JPanel();
		panelApplyOptions.setLayout(new GridLayout(1, 3, 4, 0));

		radioSingle = ComponentFactory.instance.createRadioButton(Messages.getString("WINDOWING_TREE_RADIO_SINGLE"));
		radioSelected = ComponentFactory.instance.createRadioButton(Messages.getString("WINDOWING_TREE_RADIO_SELECTED"));
		radioAll = ComponentFactory.instance.createRadioButton(Messages.getString("WINDOWING_TREE_RADIO_ALL"));

		radioSingle.setHorizontalAlignment(SwingConstants.CENTER);
		radioSelected.setHorizontalAlignment(SwingConstants.CENTER);
		radioAll.setHorizontalAlignment(SwingConstants.CENTER);

		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(radioSingle);
		btnGroup.add(radioSelected);
		btnGroup.add(radioAll);

		panelApplyOptions.add(radioSingle);
		panelApplyOptions.add(radioSelected);
		panelApplyOptions.add(radioAll);

		panelApplyOptions.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("WindowingTreeDlg.ApplyTo")));

		scrollPane = ComponentFactory.instance.createScrollPane(tree, Integer.valueOf(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED),
				Integer.valueOf(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), Boolean.TRUE, Boolean.FALSE);
		// Scrolling moves one tree row per unit step and ten rows per block step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(tree.getRowHeight());
		scrollPane.getVerticalScrollBar().setBlockIncrement(tree.getRowHeight() * 10);
		scrollPane.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("WindowingTreeDlg.PredefinedValues")));

		JPanel textFieldPanel = ComponentFactory.instance.createPanel();
		textFieldPanel.setLayout(new BoxLayout(textFieldPanel, BoxLayout.X_AXIS));
		JPanel centerPanel = ComponentFactory.instance.createPanel();
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.add(ComponentFactory.instance.createLabel(WindowingTreeCellRenderer.iconCenter));
		// Center is unbounded with step 1; both models hold Double values, which apply casts back
		// unchecked.
		centerSpinner = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(Double.valueOf(1.0), null, null, Double.valueOf(1)));
		
		centerPanel.add(centerSpinner);
		centerPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		textFieldPanel.add(centerPanel);

		JPanel widthPanel = ComponentFactory.instance.createPanel();
		widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));
		widthPanel.add(ComponentFactory.instance.createLabel(WindowingTreeCellRenderer.iconWidth));
		widthSpinner = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(Double.valueOf(1.0), Double.valueOf(0.0), null, Double.valueOf(1)));

		widthPanel.add(widthSpinner);
		textFieldPanel.add(widthPanel);
		textFieldPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("WindowingTreeDlg.CustomValue")));

		retPanel.add(scrollPane);
		retPanel.add(textFieldPanel);
		retPanel.add(panelApplyOptions);

		// Without a listener no radio is selected, and OK then falls back to flag 32.
		if (listener != null) {
			radioAll.setSelected(true);
		} 
		
		return retPanel;
	}


	public void setValue(WindowingValue value) {
		int width = value.getWidth();
		if (width < 0) {
			width = -width;
		}
		// The casts box the values as Double, which apply needs; an Integer here would make its
		// casts throw ClassCastException.
		centerSpinner.setValue((double)value.getCenter());
		widthSpinner.setValue((double)width);
	}
	
	public void apply(int eventFlag) {
		if (listener != null) {
			listener.onWindowingValueChange(new WindowValue(((Double)centerSpinner.getValue()).doubleValue(), ((Double)widthSpinner.getValue()).doubleValue()), eventFlag, this);
		}

	}
	
	// inner class OKAction
	private class OKAction extends AbstractAction {
		public OKAction() {
			super();
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("APPLY")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Maps the scope to an event flag: 256 Single, 32 Selected, 16 All; the button group
			// allows at most one selection, so at most one override applies, and with none the
			// initial 32 stays.
			int flags = 32;  // Multi
			if (radioSingle.isSelected()) flags = 256; // Single
			if (radioSelected.isSelected()) flags = 32; // Selected
			if (radioAll.isSelected()) flags = 16; // All
			apply(flags);
			setVisible(false);
		}
	}

	// inner class CancelAction
	private class CancelAction extends AbstractAction {
		public CancelAction() {
			super();
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("CANCEL")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Hides without calling apply, so nothing reaches the display.
			setVisible(false);
		}
	}
}
