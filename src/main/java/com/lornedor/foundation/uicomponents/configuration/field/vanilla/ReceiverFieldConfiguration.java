package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Describe the configuration for the receiver name field.
 */
public class ReceiverFieldConfiguration implements FieldConfiguration {

    /**
     * Type key reported for the receiver name field; every call returns the same literal.
     */
    @Override
    public String getType() {
        return "receiverFieldType";
    }
}
