/*
 * Supplies key passwordFieldType; the sign-in and confirm password configurations extend it and
 * override the key.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Secure field for text input.
 *
 */
public class PasswordFieldConfiguration implements FieldConfiguration {

    @Override
    public String getType() {
        return "passwordFieldType";
    }
}
