package com.renvorio.pacs.data.shared.store;

/**
 * The outcome of storing objects in the archive.
 */
public interface IStoreHandler {
}
