/*
 * Supplies value-mapping properties by reading the acquisition time, the real-world value mappings
 * and the DICOM dataset from one image-information object. When that object is null, each getter
 * returns null, or an empty list for the mappings, so subclasses may pass a missing image.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingProperties;
import com.dordarex.base.data.IImageInformation;

import java.util.Collections;
import java.util.Date;

import org.dcm4che3.data.Attributes;

public abstract class AbstractValueMappingProperties implements IValueMappingProperties {

    protected final IImageInformation imageInformation;

    public AbstractValueMappingProperties(IImageInformation imageInformation) {
        this.imageInformation = imageInformation;
    }

    public Date getAcquisitionDateTime() {
        if (imageInformation == null) return null;
        return imageInformation.getAcquisitionDateTime();
    }

    public Iterable<? extends IValueMapping> getRealWorldValueMappings() {
        // An empty list, rather than null, lets callers iterate without a null check.
        if (imageInformation == null) return Collections.emptyList();
        return imageInformation.getRealWorldValueMappings();
    }

    @Override
    public Attributes getAttributes() {
        if (imageInformation == null) return null;
        return imageInformation.getDataset();
    }
}
