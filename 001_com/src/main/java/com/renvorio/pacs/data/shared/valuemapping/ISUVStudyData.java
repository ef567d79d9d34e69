package com.renvorio.pacs.data.shared.valuemapping;

/**
 * The SUV data that the PET series of one study share.
 */
public interface ISUVStudyData {
}
