package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Single line text field for Country of Residence.
 *
 */
public class CountryResidenceConfiguration extends FirstNameConfiguration {

    /**
     * Only the key differs from FirstNameConfiguration, so both are registered side by side.
     */
    @Override
    public String getType() {
        return "countryResidenceFieldType";
    }
}
