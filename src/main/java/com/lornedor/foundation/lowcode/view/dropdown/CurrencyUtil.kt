package com.lornedor.foundation.lowcode.view.dropdown

import java.util.Currency

fun getCurrencyDropdown(currencyName: String?): String? {

    var currencyName = currencyName
    // Keeps the given value when it is not a known currency code
    try {
        // Throws for a null or unknown code, and the catch then returns the input unchanged.
        val currency: Currency = Currency.getInstance(currencyName)
        // The display name follows the default locale, e.g. "USD" becomes "US Dollar".
        currencyName = currency.displayName
    } catch (e: Exception) {
    }

    return currencyName
}
