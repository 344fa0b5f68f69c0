/*
 * Spacing element properties, where size arrives as a string rather than a number.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SpaceProps(
    @SerializedName("size")
    val size: String
) : Serializable
