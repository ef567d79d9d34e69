/*
 * Describes the default value-mapping choice. Its label combines a localized default caption with
 * the given unit, it has no description, and it builds no mapping object. Instead it reports the
 * DEFAULT factory type.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.pacs.data.shared.valuemapping.IValueMapping;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingOption;
import com.renvorio.pacs.data.shared.valuemapping.IValueMappingProperties;
import com.renvorio.pacs.impaxee.Messages;

/**
 * IValueMappingOption for applying default value mapping.
 */
public class DefaultValueMappingOption implements IValueMappingOption {

    private final String unit;

    public DefaultValueMappingOption(String unit) {
        this.unit = unit;
    }

    @Override
    public String getLabel() {
        return IValueMappingOption.createLabel(Messages.getString("ValueMapping.Default"), unit); //$NON-NLS-1$
    }

    @Override
    public String getDescription() {
        return null;
    }

    public IValueMapping createValueMapping(IValueMappingProperties properties) {
        // No mapping object is built for any properties; the option is identified by the DEFAULT
        // type that getType returns.
        return null;
    }

    public IValueMappingFactory.ValueMappingFactoryType getType() {
        return IValueMappingFactory.ValueMappingFactoryType.DEFAULT;
    }
}
