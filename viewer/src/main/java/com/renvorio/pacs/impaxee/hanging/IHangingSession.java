package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.save.ISaveItemFactory;

/**
 * A hanging that the user arranged and may save as a session.
 */
public interface IHangingSession extends IHanging, ISaveItemFactory {

	boolean isSaved();
}
