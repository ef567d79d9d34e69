package com.renvorio.pacs.cache;

/**
 * A pool of memory shared by the renderers.
 */
public interface IMemoryPool {
}
