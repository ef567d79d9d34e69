package com.dordarex.jvision.renderer;

import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.info.IMutableImageState;

/**
 * A renderer of one frame whose grey levels follow a window.
 */
public interface IWindowableRenderer {

	IImageInformation getImageInformation();

	WindowHandlerBase getWindowHandler();

	IMutableImageState getImageState();

	IFrameObjectData getFrameObjectData();
}
