/*
 * Queues the making of frame tokens on one daemon thread, so tokens are made one at a time in the
 * order they were added. A failure is logged rather than thrown.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.logging.ALogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the tokens of frames from their pixels, one after the other on a background thread.
 */
public class RawDataContainerTokenCreator {

	private static final ALogger LOGGER = ALogger.getLogger(RawDataContainerTokenCreator.class);
	private static final RawDataContainerTokenCreator INSTANCE = new RawDataContainerTokenCreator();

	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Token creator");
		thread.setDaemon(true);
		return thread;
	});

	public static RawDataContainerTokenCreator getInstance() {
		return INSTANCE;
	}

	public void addTokenData(RawDataContainerTokenData tokenData) {
		// A token that is already finished is not queued. A token queued twice is made only once,
		// because create returns early once its picture is set.
		if (!tokenData.isFinalToken()) {
			executor.execute(() -> {
				try {
					tokenData.create();
				} catch (RuntimeException e) {
					LOGGER.error("Creating a token failed", e);
				}
			});
		}
	}
}
