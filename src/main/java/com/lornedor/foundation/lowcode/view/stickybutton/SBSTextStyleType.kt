/*
 * Kinds of styling SBSTextStyler can apply to its styled segment.
 */
package com.lornedor.foundation.lowcode.view.stickybutton

enum class SBSTextStyleType {
    UNDERLINE,
    COLORED,
}
