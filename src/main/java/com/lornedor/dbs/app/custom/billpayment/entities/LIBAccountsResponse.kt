package com.lornedor.dbs.app.custom.billpayment.entities

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * LIBAccountsResponse class.
 *
 * Holds the container of LIBAccountData.
 */
@Parcelize
data class LIBAccountsResponse(
    @SerializedName("data")
    val data: List<LIBAccountData>
) : Parcelable
