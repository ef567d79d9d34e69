package com.dordarex.gui.dialog;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class StandardDialog extends ImageAreaDialog {

  private static final Icon iconApply = IAIconFactory.getDefault().loadIcon("apply.svg"); //$NON-NLS-1$
  private static final Icon iconExit = IAIconFactory.getDefault().loadIcon("cancel.svg"); //$NON-NLS-1$

  private JPanel panelButtons;
  /**
   * Starts at 2, the same value Escape sets, so getDialogResult returns 2 unless setDialogResult
   * is called before the dialog closes.
   */
  private int result = JOptionPane.CANCEL_OPTION;

  private boolean locationCalled;
  private IComponentFactory componentFactory;

  /**
   * Constructs a Dialog, which may depend on another Frame
   * @param owner Dialog this dialog depends on, when null, dialog will be unowned window and WILL LOOSE application context!
   * @param title Dialog title
   */
  public StandardDialog(Dialog owner, String title, IComponentFactory componentFactory) {
    super(owner, title, true);
    // A null factory falls back to the shared ComponentFactory.instance; addButton uses this field
    // for every button.
    this.componentFactory = componentFactory == null ? ComponentFactory.instance : componentFactory;
    init();
  }

  /**
   * Constructs a Dialog, which may depend on another Frame
   * @param owner Frame this dialog depends on, when null, dialog will be unowned window and WILL LOOSE application context!
   * @param title Dialog title
   */
  public StandardDialog(Frame owner, String title, IComponentFactory componentFactory) {
    super(owner, title, true);
    this.componentFactory = componentFactory == null ? ComponentFactory.instance : componentFactory;
    init();
  }

  /**
   * Constructs a Dialog, which may depend on another Frame
   * @param owner Dialog this dialog depends on, when null, dialog will be unowned window and WILL LOOSE application context!
   * @param title Dialog title
   */
  public StandardDialog(Dialog owner, String title) {
    this(owner, title, null);
  }

  /**
   * Constructs a Dialog, which may depend on another Frame
   * @param owner Frame this dialog depends on, when null, dialog will be unowned window and WILL LOOSE application context!
   * @param title Dialog title
   */
  public StandardDialog(Frame owner, String title) {
    this(owner, title, null);
  }

  private void init() {
    this.setResizable(true);
    setLayout(new BorderLayout());
    // One row with any number of columns gives all buttons the same width with 5 pixel gaps; the
    // centred FlowLayout keeps that row at its preferred width instead of stretching it along the
    // bottom edge.
    panelButtons = new JPanel(new GridLayout(1, 0, 5, 5));
    JPanel panelBottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panelBottom.add(panelButtons);
    super.getContentPane().add(panelBottom, BorderLayout.SOUTH);

    String escapeActioName = "escape_action"; //$NON-NLS-1$
    Action escapeAction = new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
        StandardDialog.this.setDialogResult(JOptionPane.CANCEL_OPTION);
        StandardDialog.this.setVisible(false);
      }
    };
    JComponent cp = (JComponent) super.getContentPane();
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus; it records result 2 and
    // only hides the dialog.
    cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeActioName);
    cp.getActionMap().put(escapeActioName, escapeAction);
  }

  /**
   * Sets location of dialog using <code>DialogUtils</code>. This method may be overridden subclasses. It is called automatically,
   * when dialog is first set to visible. If this method is not called, it will be called immediately before your subclass calls
   * <code>super.setVisible(true)</code>. In case it is called earlier, location will not be set when <code>setVisible(true)</code> is
   * called.
   */
  protected void initLocation() {
    // The flag is set before centring, so later setVisible calls keep the current location. An
    // override that does not call super leaves it false and is called again on every setVisible.
    this.locationCalled = true;
    DialogUtils.centerSizedWindow(this);
  }

  protected void addButton(Action action) {
    panelButtons.add(componentFactory.createButton(action));
  }

  protected void addOKButton(Action action) {
    action.putValue(Action.SMALL_ICON, iconApply);
    addButton(action);
  }

  protected void addCancelButton(Action action) {
    action.putValue(Action.SMALL_ICON, iconExit);
    addButton(action);
  }

  /**
   * Only JButton children of the button row are returned, in the order they were added.
   */
  Stream<JButton> getButtons() {
    return Arrays.stream(panelButtons.getComponents()).filter(JButton.class::isInstance).map(button -> (JButton) button);
  }

  /**
   * Sets the main content of this dialog. It is automatically added in center.
   * @param content Any content, null removes all content.
   */
  public void setContent(JComponent content) {
    if (content == null) {
      // This also removes the button row added in init, not only the centre content.
      super.getContentPane().removeAll();
    } else {
      // BorderLayout lays out only the most recently added CENTER component.
      super.getContentPane().add(content, BorderLayout.CENTER);
    }
  }

  protected void setDialogResult(int result) {
    assert result == JOptionPane.YES_OPTION || result == JOptionPane.NO_OPTION || result == JOptionPane.CANCEL_OPTION || result == JOptionPane.OK_OPTION;
    this.result = result;
  }

  /**
   * Get dialog result after is is closed. Possible values: 0, 1 or 2.
   * @return Dialog result
   * @see #setDialogResult(int)
   */
  public int getDialogResult() {
    return result;
  }

  @Override
  public void setVisible(boolean b) {
    // Runs before the first setVisible call of either kind, including setVisible(false).
    if (!locationCalled) {
      initLocation();
    }
    super.setVisible(b);
  }

  @Override
  public final Container getContentPane() {
    return super.getContentPane();
  }

  @Override
  public void setLayout(LayoutManager manager) {
    // While root pane checking is on, the layout goes to the content pane, so init's BorderLayout
    // applies there. It is off during the JDialog constructor, which needs to set the dialog's own
    // layout.
    if (isRootPaneCheckingEnabled()) {
      // super.setLayout should never be called except by the super class's constructor
      super.getContentPane().setLayout(manager);
    } else {
      super.setLayout(manager);
    }
  }
}
