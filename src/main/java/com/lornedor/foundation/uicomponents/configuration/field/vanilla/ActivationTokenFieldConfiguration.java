/*
 * Supplies the constant type key activationTokenFieldType, used by FieldConfigurator as this
 * configuration's map key.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

/**
 * Single line text field for Activation Token
 */
public class ActivationTokenFieldConfiguration implements FieldConfiguration {

    @Override
    public String getType() {
        return "activationTokenFieldType";
    }
}
