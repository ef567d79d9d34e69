package com.renvorio.pacs.impaxee.xds.source;

/**
 * A source that publishes documents to an IHE XDS repository.
 */
public interface IXDSDocumentSource {
}
