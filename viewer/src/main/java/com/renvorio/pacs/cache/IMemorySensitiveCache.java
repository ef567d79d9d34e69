package com.renvorio.pacs.cache;

/**
 * A cache that gives up its content when memory runs short.
 */
public interface IMemorySensitiveCache {
}
