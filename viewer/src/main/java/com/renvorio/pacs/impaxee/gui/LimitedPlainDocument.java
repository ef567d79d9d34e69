package com.renvorio.pacs.impaxee.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text that takes no more than its maximum number of characters; what would go beyond is cut
 * off.
 */
@SuppressWarnings("serial")
public class LimitedPlainDocument extends PlainDocument {

	private final int maximumLength;

	public LimitedPlainDocument(int maximumLength) {
		this.maximumLength = maximumLength;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text != null) {
			int room = maximumLength - getLength();
			super.insertString(offset, text.length() > room ? text.substring(0, Math.max(room, 0)) : text, attributes);
		}
	}
}
