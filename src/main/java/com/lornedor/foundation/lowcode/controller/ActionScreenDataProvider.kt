/*
 * Exposes an optional callback that a screen runs for its action.
 */
package com.lornedor.foundation.lowcode.controller

interface ActionScreenDataProvider {
    val action: ActionCallback?
}
