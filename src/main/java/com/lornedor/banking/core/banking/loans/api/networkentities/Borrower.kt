package com.lornedor.banking.core.banking.loans.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A borrower of a loan, shown by name.
 */
data class Borrower(
    @SerializedName("name")
    val name: String
) : Serializable
