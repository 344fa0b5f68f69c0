package com.lornedor.foundation.uicomponents.configuration.field;

/**
 * Basic Evaluation container. It describes fields elements.
 *
 */
public interface FieldConfiguration {
    /**
     * Unique ID to get the field configuration.
     *
     * @return type
     */
    String getType();
}
