package com.renvorio.pacs.listtext.swingx.util.message;

import java.awt.Component;

/**
 * Shows messages and questions to the user. A message is a text, in which {0}, {1}, ... are
 * replaced by the arguments when arguments are given, or a component. The answers of questions
 * are the JOptionPane codes.
 */
public interface IMessageHandler {

	String DEFAULT_INFORMATION_TITLE = "Information";
	String DEFAULT_ERROR_TITLE = "Error";
	String DEFAULT_QUESTION_TITLE = "Question";
	String DEFAULT_WARNING_TITLE = "Warning";

	void info(String title, Object message, Object[] arguments);

	/**
	 * Reports an error; the exception, when given, is the cause.
	 */
	void error(Throwable ex, String title, Object message, Object[] arguments);

	void warning(String title, Object message, Object[] arguments);

	/**
	 * @param defaultIsCancel whether Cancel, not OK, is the default button
	 * @return OK_OPTION, CANCEL_OPTION or CLOSED_OPTION
	 */
	int okCancel(String title, Object message, Object[] arguments, boolean defaultIsCancel);

	/**
	 * @return YES_OPTION, NO_OPTION or CLOSED_OPTION
	 */
	int yesNo(String title, Object message, Object[] arguments);

	/**
	 * @return the chosen option, or null when the user chose none
	 */
	Object choose(String title, Object message, Object[] arguments, Object[] options);

	/**
	 * Asks for a number, shown with its unit; an unsigned number is not negative.
	 *
	 * @return the number, or null when the user cancelled
	 */
	Number queryNumber(String title, Object message, Object[] arguments, Double initialValue, String unit,
			boolean isSigned);

	/**
	 * Asks for a text.
	 *
	 * @return the text, or null when the user cancelled
	 */
	Object input(Component parent, Object message, String title, Object initialValue);

	/**
	 * Shows the message without waiting for the user; it closes after the timeout in milliseconds,
	 * or stays until the user closes it when the timeout is null.
	 */
	void showMessagePopup(String message, Integer timeout);

	/**
	 * Lets the user make the selection and returns when it is made or aborted.
	 */
	void showSelectionMessage(ISelectionMessage message);
}
