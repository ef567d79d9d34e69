package com.renvorio.pacs.impaxee.frameofreference;

/**
 * Gives the transformer that its patient coordinates go through.
 */
public interface IWorldToWorldTransformerProvider {

	IWorldToWorldTransformer getWorldToWorldTransformer();
}
