package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Describe the configuration for the optional phone number (mobile or landline) field.
 */
public class ReceiverOptionalContactFieldConfiguration implements FieldConfiguration {

    /**
     * Type key reported for this configuration; every call returns this exact literal.
     */
    @Override
    public String getType() {
        return "receiverOptionalContactFieldConfiguration";
    }
}
