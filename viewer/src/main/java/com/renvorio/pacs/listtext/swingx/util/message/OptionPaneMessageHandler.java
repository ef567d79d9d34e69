/*
 * Each method formats the message with format, then shows a JOptionPane dialog over the window
 * that activeWindow finds. Questions go through onEDT, which runs the dialog through
 * EventUtil.invokeSynchronous and carries the answer out in a one-element array, since a lambda
 * cannot assign a local variable. Messages go through showMessage in the same synchronous way.
 * Only showMessagePopup uses EventUtil.invoke and gives no answer.
 */
package com.renvorio.pacs.listtext.swingx.util.message;

import com.renvorio.pacs.base.swing.util.EventUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Shows messages and questions in JOptionPane dialogs over the active window. The dialogs run on
 * the event dispatch thread; a caller on another thread waits for the answer.
 */
public class OptionPaneMessageHandler implements IMessageHandler {

	@Override
	public void info(String title, Object message, Object[] arguments) {
		showMessage(title, format(message, arguments), JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void error(Throwable ex, String title, Object message, Object[] arguments) {
		Object text = format(message, arguments);
		// The exception's text goes after a blank line only for a text message; a component
		// message is shown without it.
		if (ex != null && text instanceof String) {
			text = text + "\n\n" + ex;
		}
		showMessage(title, text, JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void warning(String title, Object message, Object[] arguments) {
		showMessage(title, format(message, arguments), JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public int okCancel(String title, Object message, Object[] arguments, boolean defaultIsCancel) {
		// Own options are needed to pick the initial button; their labels are the look and feel's
		// OK and Cancel texts.
		Object[] options = { UIManager.getString("OptionPane.okButtonText"), UIManager.getString("OptionPane.cancelButtonText") };
		int answer = onEDT(() -> JOptionPane.showOptionDialog(activeWindow(), format(message, arguments), title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[defaultIsCancel ? 1 : 0]));
		// With options, the dialog returns the chosen index or CLOSED_OPTION (-1); index 1 becomes
		// CANCEL_OPTION (2), anything but 0 or 1 CLOSED_OPTION.
		if (answer == 0) return JOptionPane.OK_OPTION;
		return answer == 1 ? JOptionPane.CANCEL_OPTION : JOptionPane.CLOSED_OPTION;
	}

	@Override
	public int yesNo(String title, Object message, Object[] arguments) {
		return onEDT(() -> JOptionPane.showConfirmDialog(activeWindow(), format(message, arguments), title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
	}

	@Override
	public Object choose(String title, Object message, Object[] arguments, Object[] options) {
		int answer = onEDT(() -> JOptionPane.showOptionDialog(activeWindow(), format(message, arguments), title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
				options.length > 0 ? options[0] : null));
		// CLOSED_OPTION (-1) and any index outside the array give null.
		return answer < 0 || answer >= options.length ? null : options[answer];
	}

	@Override
	public Number queryNumber(String title, Object message, Object[] arguments, Double initialValue, String unit,
			boolean isSigned) {
		return onEDT(() -> {
			// A null initial value starts at 0. An unsigned spinner raises a negative start to 0,
			// e.g. -3.5 to 0, because SpinnerNumberModel rejects a value below its minimum. There
			// is no maximum, and the step is 1.
			double initial = initialValue == null ? 0 : initialValue;
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(isSigned ? initial : Math.max(0, initial),
					isSigned ? null : Double.valueOf(0), null, Double.valueOf(1)));
			JPanel panel = new JPanel(new BorderLayout(5, 5));
			panel.add(new JLabel(String.valueOf(format(message, arguments))), BorderLayout.NORTH);
			panel.add(spinner, BorderLayout.CENTER);
			if (unit != null) panel.add(new JLabel(unit), BorderLayout.EAST);
			int answer = JOptionPane.showConfirmDialog(activeWindow(), panel, title, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (answer != JOptionPane.OK_OPTION) return null;
			try {
				// Takes text that was typed but not yet committed, e.g. when OK is pressed while
				// the field still has focus; without it getValue returns the earlier number.
				spinner.commitEdit();
			} catch (ParseException e) {
				// an unparsable text keeps the last valid number
			}
			return (Number) spinner.getValue();
		});
	}

	@Override
	public Object input(Component parent, Object message, String title, Object initialValue) {
		// Uses the caller's parent, not the active window; with no selection values the dialog
		// shows a text field.
		return onEDT(() -> JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null,
				null, initialValue));
	}

	@Override
	public void showMessagePopup(String message, Integer timeout) {
		// Queued, not waited for, so the method returns at once.
		EventUtil.invoke(() -> {
			JDialog dialog = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE).createDialog(activeWindow(),
					DEFAULT_INFORMATION_TITLE);
			// Non-modal so that setVisible returns and the timer can start.
			dialog.setModal(false);
			dialog.setVisible(true);
			if (timeout != null) {
				// A one-shot timer on the event thread; e.g. a timeout of 3000 closes the dialog
				// after three seconds unless the user closed it first.
				Timer timer = new Timer(timeout, e -> dialog.dispose());
				timer.setRepeats(false);
				timer.start();
			}
		});
	}

	@Override
	public void showSelectionMessage(ISelectionMessage message) {
		EventUtil.invokeSynchronous(message::showOnScreen);
	}

	private static void showMessage(String title, Object message, int type) {
		EventUtil.invokeSynchronous(() -> JOptionPane.showMessageDialog(activeWindow(), message, title, type));
	}

	private static Object format(Object message, Object[] arguments) {
		// Formats only when arguments are given. MessageFormat reads a single quote as the start
		// of literal text, so with arguments "don't {0}" comes out as "dont {0}".
		if (arguments != null && message instanceof String) {
			return MessageFormat.format((String) message, arguments);
		}
		return message;
	}

	private static Component activeWindow() {
		// Null when no window of this application is active; JOptionPane then uses its shared
		// default frame.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	private static <T> T onEDT(Supplier<T> dialog) {
		Object[] answer = new Object[1];
		EventUtil.invokeSynchronous(() -> answer[0] = dialog.get());
		@SuppressWarnings("unchecked")
		T result = (T) answer[0];
		return result;
	}
}
