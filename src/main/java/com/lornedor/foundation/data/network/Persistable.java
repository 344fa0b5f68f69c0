/*
 * Empty interface that declares no methods or constants.
 */
package com.lornedor.foundation.data.network;

public interface Persistable {
}
