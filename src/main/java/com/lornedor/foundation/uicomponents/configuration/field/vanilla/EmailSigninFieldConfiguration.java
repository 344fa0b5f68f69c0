package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Email field for text input for sign in.
 *
 */
public class EmailSigninFieldConfiguration extends EmailFieldConfiguration {
    /**
     * FieldConfigurator's initialize never adds this type; it needs an explicit register call.
     */
    @Override
    public String getType() {
        return "emailSigninFieldType";
    }
}
