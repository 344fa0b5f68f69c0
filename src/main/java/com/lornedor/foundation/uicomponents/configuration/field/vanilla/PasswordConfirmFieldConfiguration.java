package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Secure field for text input. (password confirmation)
 *
 */
public class PasswordConfirmFieldConfiguration extends PasswordFieldConfiguration {
    /**
     * Inherits from PasswordFieldConfiguration, so it is not a SecureFieldConfiguration either.
     */
    @Override
    public String getType() {
        return "passwordConfirmFieldType";
    }
}
