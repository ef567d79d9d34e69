package com.dordarex.base.data;

/**
 * Told when the pixels of a frame are available, or could not be loaded.
 */
public interface IFrameListener {

	void notifyHasError(String reason);

	boolean frameAvailable(IFrameObjectData frameObjectData, String additionalInfo);
}
