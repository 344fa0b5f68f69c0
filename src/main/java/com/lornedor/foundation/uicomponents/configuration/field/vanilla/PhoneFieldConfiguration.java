package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Describe the configuration for the phone number (mobile or landline) field.
 */
public class PhoneFieldConfiguration implements FieldConfiguration {

    /**
     * Type key reported for this field configuration; every call returns the same literal.
     */
    @Override
    public String getType() {
        return "phoneFieldType";
    }
}
