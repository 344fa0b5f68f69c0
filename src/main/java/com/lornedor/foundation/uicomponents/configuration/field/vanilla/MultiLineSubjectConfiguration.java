/*
 * Supplies the constant type key multiLineSubjectFieldType, under which FieldConfigurator stores
 * this configuration.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Multiple lines text field for subject.
 *
 */
public class MultiLineSubjectConfiguration implements FieldConfiguration {

    @Override
    public String getType() {
        return "multiLineSubjectFieldType";
    }
}
