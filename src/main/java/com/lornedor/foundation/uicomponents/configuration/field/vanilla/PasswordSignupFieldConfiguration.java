package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Secure field for text input. (sign up)
 *
 */
public class PasswordSignupFieldConfiguration implements FieldConfiguration {
    /**
     * Not a PasswordFieldConfiguration subclass, so instanceof PasswordFieldConfiguration is false
     * here and for PasswordResetFieldConfiguration.
     */
    @Override
    public String getType() {
        return "passwordSignupFieldType";
    }
}
