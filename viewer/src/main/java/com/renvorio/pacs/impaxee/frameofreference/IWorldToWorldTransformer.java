package com.renvorio.pacs.impaxee.frameofreference;

/**
 * Maps patient coordinates of one frame of reference to those of another.
 */
public interface IWorldToWorldTransformer {
}
