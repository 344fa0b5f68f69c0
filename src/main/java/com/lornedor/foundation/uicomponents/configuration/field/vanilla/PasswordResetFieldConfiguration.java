package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Secure field for text input. (password reset)
 *
 */
public class PasswordResetFieldConfiguration extends PasswordSignupFieldConfiguration {
    /**
     * Derives from the sign-up configuration, not PasswordFieldConfiguration, and has its own key.
     */
    @Override
    public String getType() {
        return "passwordResetFieldType";
    }
}
