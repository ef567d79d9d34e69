package com.renvorio.pacs.impaxee.sync;

/**
 * Is told about synchronisation events of a display.
 */
public interface IDisplaySynchronizationListener {
}
