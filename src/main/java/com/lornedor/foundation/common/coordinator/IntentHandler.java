/*
 * Empty public class with no fields, constructors or methods of its own.
 */
package com.lornedor.foundation.common.coordinator;

public class IntentHandler {
}
