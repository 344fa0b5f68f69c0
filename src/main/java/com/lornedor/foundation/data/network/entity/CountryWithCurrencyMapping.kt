/*
 * Wraps the list of country entries found under the country_with_currency JSON key.
 */
package com.lornedor.foundation.data.network.entity

import com.google.gson.annotations.SerializedName

data class CountryWithCurrencyMapping (
    @SerializedName("country_with_currency")
    val countryWithCurrency: List<CountryWithCurrency>
)
