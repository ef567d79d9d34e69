package com.renvorio.pacs.impaxee.plugin;

/**
 * Whether a display plugin shows one series, several, or several layered on each other.
 */
public enum MultiSeriesSupport {
	NONE, MULTI_SERIES, LAYERABLE
}
