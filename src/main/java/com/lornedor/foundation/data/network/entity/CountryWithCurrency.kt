/*
 * Holds one country entry parsed by Gson, with each field read from the snake_case key in its
 * SerializedName.
 */
package com.lornedor.foundation.data.network.entity

import com.google.gson.annotations.SerializedName

data class CountryWithCurrency(
    @SerializedName("country_name") val countryName :String,
    @SerializedName("country_code") val countryCode :String,
    @SerializedName("currency_flag_code") val currencyFlagCode :String,
    @SerializedName("currency_code") val currencyCode :String,
    @SerializedName("dial_code") val dialCode :String
)
