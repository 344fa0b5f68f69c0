package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Describe the configuration for a single text field.
 */

public class SingleLineTextFieldConfiguration implements FieldConfiguration {

    /**
     * Type key reported for the single-line text field; every call returns the same literal.
     */
    @Override
    public String getType() {
        return "singleLineTextFieldType";
    }
}
