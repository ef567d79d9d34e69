package com.renvorio.pacs.data.shared.valuemapping;

/**
 * The SUV data of a PET display set.
 */
public interface ISUVData {
}
