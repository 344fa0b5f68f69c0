/*
 * Names alignment options with their string labels and maps a label back to its constant.
 */
package com.lornedor.components

enum class SBSAlignment(val label: String) {
    LEFT("left")
    , RIGHT("right")
    , TOP("top")
    , CENTER("center")
    , Bottom("bottom");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Left" or a null value gives null.
         */
        fun fromLabel(value: String?): SBSAlignment? {
            for (align in values()) {
                if (align.label == value) {
                    return align
                }
            }
            return null
        }
    }
}
