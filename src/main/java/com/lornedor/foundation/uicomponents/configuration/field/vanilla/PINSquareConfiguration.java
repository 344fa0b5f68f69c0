/*
 * Supplies key pinSquareFieldType and implements the method-less SecureFieldConfiguration
 * interface.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.SecureFieldConfiguration;

/**
 * Text field for PINSquare.
 *
 */
public class PINSquareConfiguration implements SecureFieldConfiguration {

    @Override
    public String getType() {
        return "pinSquareFieldType";
    }
}
