/*
 * Supplies key pinSquareBindingCodeFieldType and implements the method-less
 * SecureFieldConfiguration interface.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.SecureFieldConfiguration;

/**
 * Text field for PIN Square binding code.
 *
 */
public class PINSquareBindingCodeConfiguration implements SecureFieldConfiguration {

    @Override
    public String getType() {
        return "pinSquareBindingCodeFieldType";
    }
}
