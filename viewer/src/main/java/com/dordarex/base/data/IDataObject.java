package com.dordarex.base.data;

/**
 * An object of the data model that can be handed on as a whole, e.g. to be stored: a series or a
 * frame.
 */
public interface IDataObject {
}
