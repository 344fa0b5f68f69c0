package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Secure field for text input. (sign in)
 *
 */
public class PasswordSigninFieldConfiguration extends PasswordFieldConfiguration {
    /**
     * Inherits from PasswordFieldConfiguration; its separate key keeps it from replacing the
     * parent's entry.
     */
    @Override
    public String getType() {
        return "passwordSigninFieldType";
    }
}
