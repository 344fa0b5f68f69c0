/*
 * Serializable value holder for four items, printed as (a, b, c, d) by toString.
 */
package com.lornedor.foundation.common.listeners

import java.io.Serializable

data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
) : Serializable {
    override fun toString(): String = "($first, $second, $third, $fourth)"
}
