/*
 * Wraps the string array that Gson reads from values.
 */
package com.lornedor.foundation.data.network.entity.lowcode

import com.google.gson.annotations.SerializedName

class SBSFoundationMasterListResponse(
    @SerializedName("values") val values: Array<String>
)

/**
 * Returns the same array, not a copy.
 */
fun SBSFoundationMasterListResponse.toStringArray(): Array<String> = values
