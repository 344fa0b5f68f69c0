package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Describe the configuration for the report field.
 */
public class ReportFieldConfiguration implements FieldConfiguration {

    /**
     * Type key reported for the report field; every call returns the same literal.
     */
    @Override
    public String getType() {
        return "reportFieldType";
    }
}
