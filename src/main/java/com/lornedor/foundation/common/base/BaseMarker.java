/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lornedor.foundation.common.base;

public abstract class BaseMarker {
}
