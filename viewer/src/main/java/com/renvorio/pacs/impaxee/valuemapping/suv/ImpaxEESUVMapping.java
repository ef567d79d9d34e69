package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.data.shared.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingProperties;
import com.renvorio.pacs.data.shared.valuemapping.SUVMapping;

public class ImpaxEESUVMapping extends SUVMapping {

    /**
    *
    * @param properties data used to calculate the specific value mapping
    */
    public ImpaxEESUVMapping(ISUVData suvData, IValueMappingProperties properties) {
        super(suvData, properties);
    }

    /**
     * Applies the value mapping to the given {@code originalValue}.
     * Negative pixel values result in NaN to mark them as invalid.
     *
     * @param originalValue the original (stored) pixel value
     *
     * @return The mapped value or {@code Double.NaN} if a negative value is returned.
     */
    @Override
    public double applyMapping(int originalValue) {
        double value = super.applyMapping(originalValue);
        // Zero is kept; only strictly negative results become NaN.
        if (value < 0) {
            return Double.NaN;
        }
        return value;
    }
}
