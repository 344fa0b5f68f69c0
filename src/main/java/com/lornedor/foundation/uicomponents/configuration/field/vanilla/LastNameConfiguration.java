package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Single line text field for last name.
 *
 */
public class LastNameConfiguration extends FirstNameConfiguration {

    /**
     * Reuses FirstNameConfiguration's checks; only the registry key differs.
     */
    @Override
    public String getType() {
        return "lastNameFieldType";
    }
}
