package com.renvorio.pacs.cache;

/**
 * Gives the shared memory pool and cache. The renderers of this viewer keep their buffers
 * themselves, so both hold nothing.
 */
public class DataCacheProviderFactory {

	private static final IMemoryPool MEMORY_POOL = new IMemoryPool() {
	};

	private static final IMemorySensitiveCache MEMORY_SENSITIVE_CACHE = new IMemorySensitiveCache() {
	};

	public static IMemoryPool getMemoryPool() {
		return MEMORY_POOL;
	}

	public static IMemorySensitiveCache getMemorySensitiveCache() {
		return MEMORY_SENSITIVE_CACHE;
	}
}
