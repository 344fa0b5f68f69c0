/*
 * Identifies a form field configuration by the fixed type key "placeBirthFieldType" and declares
 * nothing else.
 */
package com.lornedor.foundation.uicomponents.configuration.field.vanilla;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfiguration;

public class PlaceBirthConfiguration implements FieldConfiguration {

    @Override
    public String getType() {
        return "placeBirthFieldType";
    }

}
