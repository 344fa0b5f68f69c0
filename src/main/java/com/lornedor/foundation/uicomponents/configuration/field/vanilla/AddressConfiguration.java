/*
 * Supplies the constant type key addressFieldType, under which FieldConfigurator stores this
 * configuration.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Multiple lines text field for address.
 *
 */
public class AddressConfiguration implements FieldConfiguration {

    @Override
    public String getType() {
        return "addressFieldType";
    }
}
