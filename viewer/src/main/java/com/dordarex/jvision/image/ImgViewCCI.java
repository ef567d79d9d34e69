/*
 * Declares the view operations other code needs: window handler, raw data, image information, LUT
 * application and final loading.
 */
package com.dordarex.jvision.image;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.RawDataContainer;

public interface ImgViewCCI
{
	public WindowHandlerBase getWindowHandler();
	public RawDataContainer getRawDataContainer();
	public IImageInformation getImageInformation();
	public void applyLUT();
	public void loadFinal();
}
