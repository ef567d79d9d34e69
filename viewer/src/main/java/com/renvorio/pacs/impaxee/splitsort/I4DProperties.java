package com.renvorio.pacs.impaxee.splitsort;

/**
 * The position and run of a display's frames in space and time.
 */
public interface I4DProperties {
}
