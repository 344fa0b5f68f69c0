/*
 * Declares an internal singleton object with an empty body.
 */
package com.lornedor.foundation.lowcode.view

internal object FoundationScreen
