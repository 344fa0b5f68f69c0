/*
 * Lets a screen look up a string value by key.
 */
package com.lornedor.foundation.lowcode.controller

interface ObjectDataProvider {
    fun getValue(key: String): String?
}
