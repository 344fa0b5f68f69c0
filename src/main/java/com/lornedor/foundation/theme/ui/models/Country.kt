package com.lornedor.foundation.theme.ui.models

/**
 * A country of the pickers: its display name, its dial code (empty when unknown) and its ISO code.
 */
class Country(val name: String, val dialCode: String, val code: String) {
    /** The display name, as the country lists show it. */
    val title: String get() = name

    /** The ISO code, as the flag lookups use it. */
    val countryCode: String get() = code
}
