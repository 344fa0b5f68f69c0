/*
 * Supplies the constant type key bicFieldType, under which FieldConfigurator stores this
 * configuration.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Single line text field for BIC.
 *
 */
public class BICFieldConfiguration implements FieldConfiguration {

    @Override
    public String getType() {
        return "bicFieldType";
    }
}
