package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Describe the configuration for the phone number (mobile or landline) field.
 */
public class ReceiverContactFieldConfiguration implements FieldConfiguration {

    /**
     * Type key reported for this configuration; it differs from the phone field's key despite the
     * shared description.
     */
    @Override
    public String getType() {
        return "receiverContactFieldType";
    }
}
