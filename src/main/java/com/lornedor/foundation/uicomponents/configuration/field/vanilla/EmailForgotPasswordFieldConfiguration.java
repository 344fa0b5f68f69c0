package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Email field for text input for forgot password.
 *
 */
public class EmailForgotPasswordFieldConfiguration extends EmailFieldConfiguration {
    /**
     * Separate key, so registering this never replaces EmailFieldConfiguration in
     * FieldConfigurator.
     */
    @Override
    public String getType() {
        return "emailForgotPasswordFieldType";
    }
}
