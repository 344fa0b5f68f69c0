/*
 * An empty singleton with no fields or functions.
 */
package com.lornedor.components.theme

object MessageConfig {
}
