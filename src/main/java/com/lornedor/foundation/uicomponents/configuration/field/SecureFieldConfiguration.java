package com.lornedor.foundation.uicomponents.configuration.field;

/**
 * Secure field for text input.
 *
 */
public interface SecureFieldConfiguration extends FieldConfiguration {
}
