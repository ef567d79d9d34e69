/*
 * Static facade that sends user-facing messages and questions to the IMessageHandler most recently
 * pushed onto a shared stack. Every call peeks at the top handler, so pushMessageHandler must run
 * before any other method. With an empty stack, Stack.peek throws EmptyStackException. Shorter
 * overloads fill in the handler's default titles and null arguments, then delegate to the fullest
 * overload. The int constants copy JOptionPane's option codes.
 */
package com.dordarex.util.message;

import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;
import com.renvorio.pacs.listtext.swingx.util.message.ISelectionMessage;

import java.awt.Component;
import java.util.Stack;

import javax.swing.JOptionPane;

public class Message {
  public static final int OK = JOptionPane.OK_OPTION;
  public static final int YES = JOptionPane.YES_OPTION;
  public static final int NO = JOptionPane.NO_OPTION;
  public static final int CANCEL = JOptionPane.CANCEL_OPTION;

  /**
   * Static, so all callers share one stack; nothing here pops it, so the last handler pushed stays
   * in effect.
   */
  private static Stack<IMessageHandler> messageHandlers = new Stack<IMessageHandler>();

  public static void pushMessageHandler(IMessageHandler messageHandler) {
    messageHandlers.push(messageHandler);
  }

  private static IMessageHandler peekMessageHandler() {
    return messageHandlers.peek();
  }

  public static void info(Object message) {
    peekMessageHandler().info(IMessageHandler.DEFAULT_INFORMATION_TITLE, message, null);
  }

  public static void info(String title, Object message) {
    peekMessageHandler().info(title, message, null);
  }

  public static void error(Object message) {
    peekMessageHandler().error(null, IMessageHandler.DEFAULT_ERROR_TITLE, message, null);
  }

  public static void error(Throwable ex, Object message) {
  	// The throwable goes to the global exception handler first, and is then also passed to the
  	// message handler together with the text.
  	ExceptionHandlerFactory.getInstance().handleException(ex);
    peekMessageHandler().error(ex, IMessageHandler.DEFAULT_ERROR_TITLE, message, null);
  }

  public static void error(String title, Object message) {
    peekMessageHandler().error(null, title, message, null);
  }

  public static int okCancel(Object message) {
    return okCancel(IMessageHandler.DEFAULT_QUESTION_TITLE, message);
  }

  public static int okCancel(String title, Object message) {
    return okCancel(title, message, null);
  }

  public static int okCancel(String title, Object message, Object[] arguments) {
    // Every okCancel overload ends here and always passes false as the handler's last argument.
    return peekMessageHandler().okCancel(title, message, arguments, false);
  }

  public static void warning(Object message) {
    warning(IMessageHandler.DEFAULT_WARNING_TITLE, message);
  }

  public static void warning(String title, Object message) {
    warning(title, message, null);
  }

  public static void warning(String title, Object message, Object[] arguments) {
    peekMessageHandler().warning(title, message, arguments);
  }

  public static int yesNo(Object message) {
    return yesNo(IMessageHandler.DEFAULT_QUESTION_TITLE, message);
  }

  public static int yesNo(String title, Object message) {
    return yesNo(title, message, null);
  }

  public static int yesNo(String title, Object message, Object[] arguments) {
    return peekMessageHandler().yesNo(title, message, arguments);
  }

  /**
   * Options are varargs, so callers can list the choices inline; the chosen object is whatever the
   * handler returns.
   */
  public static Object choose(String title, Object message, Object[] arguments, Object... options) {
    return peekMessageHandler().choose(title, message, arguments, options);
  }

  public static Number queryNumber(String title, Object message, Object[] arguments, Double initialValue, String unit, boolean isSigned) {
    return peekMessageHandler().queryNumber(title, message, arguments, initialValue, unit, isSigned);
  }

  public static Object input(Component parent, Object message, String title, Object initialValue) {
    return peekMessageHandler().input(parent, message, title, initialValue);
  }

  /**
   * The timeout is an Integer and may be null; the handler decides what null means.
   */
  public static void showMessagePopup(String message, Integer timeout) {
    peekMessageHandler().showMessagePopup(message, timeout);
  }

  public static void showSelectionMessage(ISelectionMessage message) {
    peekMessageHandler().showSelectionMessage(message);
  }
}
