package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Describe the configuration for the subject field.
 */
public class SubjectFieldConfiguration implements FieldConfiguration {

    /**
     * Type key reported for the subject field; every call returns the same literal.
     */
    @Override
    public String getType() {
        return "subjectFieldType";
    }
}
