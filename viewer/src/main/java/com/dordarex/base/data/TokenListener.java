package com.dordarex.base.data;

/**
 * Told when a token's picture changes.
 */
public interface TokenListener {

	void tokenChanged();
}
