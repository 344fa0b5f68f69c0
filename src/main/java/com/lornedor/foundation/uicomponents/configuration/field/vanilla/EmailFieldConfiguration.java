/*
 * Supplies key emailFieldType; the forgot-password, sign-in and sign-up email configurations
 * subclass it with their own keys.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Basic Email field for text input.
 *
 */
public class EmailFieldConfiguration implements FieldConfiguration {

    @Override
    public String getType() {
        return "emailFieldType";
    }
}
