/*
 * Supplies key confirmableCodeSquareType and implements the method-less SecureFieldConfiguration
 * interface instead of FieldConfiguration directly.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.SecureFieldConfiguration;

/**
 * Text field for confirmable code square.
 *
 */
public class ConfirmableCodeSquareConfiguration implements SecureFieldConfiguration {

    @Override
    public String getType() {
        return "confirmableCodeSquareType";
    }
}
