/*
 * An empty interface with no methods, so implementing it adds no obligations.
 */
package com.lornedor.foundation.uicomponents.evaluation;

public interface RemoteValidator {
}
