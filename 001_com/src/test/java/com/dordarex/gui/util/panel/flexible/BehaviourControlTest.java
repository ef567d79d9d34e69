package com.dordarex.gui.util.panel.flexible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.impaxee.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Needs a display (xvfb-run). */
class BehaviourControlTest {

	private JFrame frame;

	@AfterEach
	void closeFrame() throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void theButtonsOfferTheOtherBehavioursAndMoveThePanel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FlexiblePanel panel = showDocked(1 | 2 | 8 | 16);
			List<JButton> buttons = hover(panel);
			assertEquals(texts("Popup", "Dialog", "Invisible"), names(buttons));
			assertTrue(buttons.stream().allMatch(JButton::isEnabled));

			JButton dialogButton = buttons.get(1);
			dialogButton.doClick();
			assertTrue(SwingUtilities.getWindowAncestor(panel) instanceof JDialog);
			assertFalse(dialogButton.isEnabled());

			buttons = hover(panel);
			assertEquals(texts("Popup", "Docked", "Invisible"), names(buttons));
			buttons.get(1).doClick();
			assertSame(frame.getContentPane(), panel.getParent());
			assertTrue(dialogButton.isEnabled());
			assertFalse(buttons.get(1).isEnabled());
		});
	}

	@Test
	void noButtonsShowWhenOnlyTheCurrentBehaviourIsOffered() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertEquals(List.of(), hover(showDocked(2))));
	}

	private FlexiblePanel showDocked(int options) {
		frame = new JFrame();
		FlexiblePanel panel = new FlexiblePanel(new JLabel("studies"), frame.getContentPane(), BorderLayout.WEST, options);
		frame.setSize(400, 300);
		frame.setVisible(true);
		return panel;
	}

	/** Moves the mouse onto the panel and returns the buttons then shown over it. */
	private static List<JButton> hover(FlexiblePanel panel) {
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
		List<JButton> buttons = new ArrayList<>();
		JLayeredPane layeredPane = SwingUtilities.getRootPane(panel).getLayeredPane();
		for (Component shown : layeredPane.getComponentsInLayer(JLayeredPane.PALETTE_LAYER)) {
			for (Component button : shown.isVisible() ? ((Container) shown).getComponents() : new Component[0]) {
				buttons.add((JButton) button);
			}
		}
		return buttons;
	}

	private static List<String> names(List<JButton> buttons) {
		return buttons.stream().map(JButton::getName).collect(Collectors.toList());
	}

	private static List<String> texts(String... behaviours) {
		return Stream.of(behaviours).map(b -> Messages.getString(b + "_Behaviour")).collect(Collectors.toList());
	}
}
