package com.dordarex.util.message;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;
import com.renvorio.pacs.listtext.swingx.util.message.ISelectionMessage;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageTest {

	private final List<String> shown = new ArrayList<String>();

	/** Records each message as kind:title:message and gives fixed answers. */
	private final IMessageHandler handler = new IMessageHandler() {
		public void info(String title, Object message, Object[] arguments) {
			shown.add("info:" + title + ":" + message);
		}

		public void error(Throwable ex, String title, Object message, Object[] arguments) {
			shown.add("error:" + title + ":" + message + (ex == null ? "" : ":" + ex.getMessage()));
		}

		public void warning(String title, Object message, Object[] arguments) {
			shown.add("warning:" + title + ":" + message);
		}

		public int okCancel(String title, Object message, Object[] arguments, boolean defaultIsCancel) {
			shown.add("okCancel:" + title + ":" + message);
			return Message.CANCEL;
		}

		public int yesNo(String title, Object message, Object[] arguments) {
			shown.add("yesNo:" + title + ":" + message + ":" + arguments[0]);
			return Message.NO;
		}

		public Object choose(String title, Object message, Object[] arguments, Object[] options) {
			shown.add("choose:" + title + ":" + message);
			return options[1];
		}

		public Number queryNumber(String title, Object message, Object[] arguments, Double initialValue, String unit, boolean isSigned) {
			shown.add("queryNumber:" + title + ":" + message + ":" + unit);
			return initialValue * 2;
		}

		public Object input(Component parent, Object message, String title, Object initialValue) {
			shown.add("input:" + title + ":" + message);
			return initialValue + "!";
		}

		public void showMessagePopup(String message, Integer timeout) {
			shown.add("popup:" + message + ":" + timeout);
		}

		public void showSelectionMessage(ISelectionMessage message) {
			shown.add("selection:" + message.getComponent().getName());
		}
	};

	@Test
	void routesEveryKindOfMessageToThePushedHandlerAndReturnsItsAnswer() {
		Message.pushMessageHandler(handler);
		Message.info("i");
		Message.error(new IllegalStateException("logged on purpose by MessageTest"), "e");
		Message.warning("W", "w");
		assertEquals(Message.CANCEL, Message.okCancel("o"));
		assertEquals(Message.NO, Message.yesNo("Y", "y", new Object[] { 1 }));
		assertEquals("b", Message.choose("C", "c", null, "a", "b"));
		assertEquals(3.0, Message.queryNumber("Q", "q", null, 1.5, "mm", false));
		assertEquals("x!", Message.input(null, "n", "N", "x"));
		Message.showMessagePopup("p", 100);
		Component component = new Component() {
		};
		component.setName("dialog");
		Message.showSelectionMessage(new ISelectionMessage() {
			public Component getComponent() {
				return component;
			}

			public void showOnScreen() {
			}
		});
		assertEquals(List.of("info:Information:i", "error:Error:e:logged on purpose by MessageTest", "warning:W:w", "okCancel:Question:o",
				"yesNo:Y:y:1", "choose:C:c", "queryNumber:Q:q:mm", "input:N:n", "popup:p:100", "selection:dialog"), shown);
	}
}
