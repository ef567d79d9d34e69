package com.dordarex.base.data;

/**
 * Has a token: a small picture that stands for it in lists.
 */
public interface TokenOwner {

	TokenData getTokenData();
}
