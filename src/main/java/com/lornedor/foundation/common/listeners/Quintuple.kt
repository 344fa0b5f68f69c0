/*
 * Serializable value holder for five items; toString prints them in parentheses, comma separated.
 */
package com.lornedor.foundation.common.listeners

import java.io.Serializable

data class Quintuple<out A, out B, out C, out D, out E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
) : Serializable {
    override fun toString(): String = "($first, $second, $third, $fourth, $fifth)"
}
