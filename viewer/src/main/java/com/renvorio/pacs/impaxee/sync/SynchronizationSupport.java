package com.renvorio.pacs.impaxee.sync;

/**
 * How a plugin's display takes part in synchronised navigation.
 */
public enum SynchronizationSupport {
	MANUAL_SYNCHRONIZATION_ONLY
}
