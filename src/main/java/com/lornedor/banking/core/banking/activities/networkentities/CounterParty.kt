/*
 * Gson-mapped holder of one Account that defaults to a new Account(), not null.
 */
package com.lornedor.banking.core.banking.activities.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CounterParty(
    @SerializedName("account") val account: Account? = Account()
):Serializable
