package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Subject field for account name change.
 *
 */
public class AccountNameChangeConfiguration extends SubjectFieldConfiguration {

    /**
     * Overrides the inherited subject key, so FieldConfigurator keeps this as a separate entry.
     */
    @Override
    public String getType() {
        return "accountNameChangeFieldType";
    }
}
