package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

/**
 * Single line text field for city.
 *
 */
public class CityConfiguration extends FirstNameConfiguration {

    /**
     * Inherits from FirstNameConfiguration, but its own key gives it a separate registry entry.
     */
    @Override
    public String getType() {
        return "cityFieldType";
    }
}
