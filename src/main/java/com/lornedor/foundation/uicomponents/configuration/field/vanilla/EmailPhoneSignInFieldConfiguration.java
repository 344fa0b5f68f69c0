package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Email or phone field for text input.
 *
 */
public class EmailPhoneSignInFieldConfiguration extends SingleLineTextFieldConfiguration {

    /**
     * Extends SingleLineTextFieldConfiguration, not EmailFieldConfiguration; its key is distinct
     * from both.
     */
    @Override
    public String getType() {
        return "emailPhoneSigninFieldType";
    }
}
