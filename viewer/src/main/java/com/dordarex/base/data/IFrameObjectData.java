package com.dordarex.base.data;

import com.renvorio.pacs.impaxee.keyimages.KeyImageInfo;

import org.dcm4che3.data.Attributes;

/**
 * One frame of an image object. Its pixels are loaded when first needed.
 */
public interface IFrameObjectData extends IDataObject, TokenOwner {

	ISeriesData getParent();

	/**
	 * All attributes of the frame's image, from patient to image level.
	 */
	Attributes getDicomObject();

	IImageInformation getImageInformation();

	/**
	 * Calls the listener once the pixels are loaded: at once when they already are, else after
	 * loading them in the background, on the event dispatch thread.
	 */
	void addListener(IFrameListener listener);

	/**
	 * The pixels, loaded now if they are not yet.
	 *
	 * @throws java.io.UncheckedIOException if they cannot be read
	 */
	RawDataContainer getRawDataContainer();

	KeyImageInfo getKeyImageInfo();

	/**
	 * Lets the token be made from the frame's pixels.
	 */
	void setRawDataContainerToken();
}
