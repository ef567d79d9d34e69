/*
 * Builds real-world value mappings from a DICOM dataset by delegating to
 * RealWorldValueMapping.create, which receives createDefaultLabel as its label function.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.pacs.data.shared.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.impaxee.Messages;

import java.util.List;

import org.dcm4che3.data.Attributes;

public class RealWorldValueMappingFactory {

    private static final String UNKNOWN = Messages.getString("ValueMapping.Unknown"); //$NON-NLS-1$

    private RealWorldValueMappingFactory() {
    }

    public static List<RealWorldValueMapping> create(Attributes dcm) {
        return RealWorldValueMapping.create(dcm, RealWorldValueMappingFactory::createDefaultLabel);
    }

    /**
     * Adds one to the index, so index 0 yields the localized unknown caption followed by " (1)".
     */
    private static String createDefaultLabel(int index) {
        StringBuilder str = new StringBuilder();
        str.append(UNKNOWN).append(" (").append(index + 1).append(')'); //$NON-NLS-1$
        return str.toString();
    }

}
