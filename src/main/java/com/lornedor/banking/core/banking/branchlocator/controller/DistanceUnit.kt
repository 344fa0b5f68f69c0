/*
 * Distance units with lowercase labels; parse matches labels ignoring case, returns KILOMETER for
 * unknown text and never returns METER.
 */
package com.lornedor.banking.core.banking.branchlocator.controller

enum class DistanceUnit(val label: String) {
    KILOMETER("kilometer"),
    METER("meter"),
    MILE("mile");

    companion object {
        fun parse(value: String) =
            (values().find { it.label.equals(value, true) } ?: KILOMETER).let {
                // Meters are handled as kilometers
                if (it==METER) KILOMETER else it
            }
    }
}
