/*
 * Supplies the fixed type key accountOwnerFieldType, under which FieldConfigurator registers this
 * configuration.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Single line text field for account owner.
 *
 */
public class AccountOwnerFieldConfiguration extends Object implements FieldConfiguration {

    @Override
    public String getType() {
        // The key is constant, so all instances share one map entry.
        return "accountOwnerFieldType";
    }
}
