/*
 * Extends the image-based properties with a renderer. It takes the image information from the
 * renderer at construction and answers the modality LUT from the renderer's window handler.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;
import com.renvorio.pacs.data.shared.valuemapping.InvalidValueMapping;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.renderer.IWindowableRenderer;

public class ValueMappingProperties extends AbstractValueMappingProperties {

    private final IWindowableRenderer renderer;

    public ValueMappingProperties(IWindowableRenderer renderer) {
        super(renderer.getImageInformation());
        this.renderer = renderer;
    }

    public IValueMapping getModalityLUT() {
        WindowHandlerBase windowHandler = renderer.getWindowHandler();
        // Without a window handler there is no window to report, so the shared invalid mapping is
        // returned instead of null.
        if (windowHandler == null) return InvalidValueMapping.INSTANCE;
        return windowHandler.getWindow();
    }
}
