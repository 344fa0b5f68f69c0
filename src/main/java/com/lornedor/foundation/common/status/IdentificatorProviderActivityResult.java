/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.lornedor.foundation.common.status;

public class IdentificatorProviderActivityResult {
}
