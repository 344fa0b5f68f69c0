package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Email field for text input for sign up.
 *
 */
public class EmailSignupFieldConfiguration extends EmailFieldConfiguration {
    /**
     * Not added by FieldConfigurator's initialize; it is present only after register.
     */
    @Override
    public String getType() {
        return "emailSignupFieldType";
    }
}
