package com.renvorio.pacs.impaxee.frameofreference;

/**
 * Leaves patient coordinates as they are.
 */
public enum DefaultWorldToWorldTransformer implements IWorldToWorldTransformer {
	INSTANCE
}
