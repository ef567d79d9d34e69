package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * The token (thumbnail) of a frame, of the token size of the series selection. While the token is
 * not final, the listener is told when it changes.
 */
@SuppressWarnings("serial")
public class TToken extends JComponent {

	private final TokenData tokenData;

	private final TokenListener listener;

	public TToken(TokenData tokenData, TokenListener listener) {
		this.tokenData = tokenData;
		this.listener = listener;
		int size = (int) Config.impaxee.jvision.SEQPANEL.FastSelectionTokenSize.get();
		setPreferredSize(new Dimension(size, size));
		setSize(size, size);
	}

	@Override
	protected void paintComponent(Graphics g) {
		tokenData.paintToken((Graphics2D) g, 0, 0, getWidth(), getHeight(), listener);
	}
}
