/*
 * Supplies key pinFieldType and implements the method-less SecureFieldConfiguration interface.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.SecureFieldConfiguration;

/**
 * Text field for PIN code.
 *
 */
public class PINConfiguration implements SecureFieldConfiguration {

    @Override
    public String getType() {
        return "pinFieldType";
    }
}
