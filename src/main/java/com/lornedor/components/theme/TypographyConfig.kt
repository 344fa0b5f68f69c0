/*
 * Holds one process-wide SBSComponentTypography, null until assigned.
 */
package com.lornedor.components.theme

object TypographyConfig {
    var typography: SBSComponentTypography? = null
}
