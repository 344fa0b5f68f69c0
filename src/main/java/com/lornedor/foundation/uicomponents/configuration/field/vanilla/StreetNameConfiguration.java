/*
 * Inherits everything from FirstNameConfiguration except getType, which returns
 * "streetNameFieldType".
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

public class StreetNameConfiguration extends FirstNameConfiguration {

    @Override
    public String getType() {
        return "streetNameFieldType";
    }
}
