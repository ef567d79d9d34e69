package com.renvorio.pacs.impaxee.sync;

/**
 * The frames of a display that synchronised navigation moves through.
 */
public interface ISynchronizableImageFrames {
}
