/*
 * Says how an amount is shown: a color string, and whether to display its sign.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AmountTemplate(
        @SerializedName(value = "color")
        val color: String?,
        @SerializedName("sign")
        val sign: Boolean? = false
) : Serializable
