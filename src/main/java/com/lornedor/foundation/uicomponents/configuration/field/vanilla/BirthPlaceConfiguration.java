package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Single line text field for birth place.
 *
 */
public class BirthPlaceConfiguration extends FirstNameConfiguration {

    /**
     * Reuses FirstNameConfiguration's static evaluations; only the registry key is different.
     */
    @Override
    public String getType() {
        return "birthPlaceFieldType";
    }
}
