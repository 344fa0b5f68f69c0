/*
 * Describes a biller as Gson parses it from JSON, and Parcelize lets it pass between Android
 * components; only id and name are non-nullable, so absent optional keys become null.
 */
package com.lornedor.dbs.app.custom.billpayment.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * items holds further Biller objects of the same shape, so a biller can group child billers that
 * are parcelled recursively along with it.
 */
@Parcelize
data class Biller(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("screen_json")
    val screenJson: String?,
    @SerializedName("confirmation_screen_json")
    val confirmationScreenJson: String?,
    @SerializedName("provider_name")
    val providerName: String?,
    @SerializedName("biller_type")
    val billerType: String?,
    @SerializedName("provider_id")
    val providerId: String?,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("items")
    val items: List<Biller>?
) : Parcelable
