/*
 * Carries the Gson-mapped display settings for an add-payee button; title is declared non-null,
 * while the image, colour and typography settings are optional strings.
 */
package com.lornedor.banking.core.banking.payees.entities.lowcode

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AddPayeeButtonProps(
    @SerializedName("title")
    val title: String,
    @SerializedName("start_image")
    val startImage: String?,
    @SerializedName("title_color")
    val titleColor: String?,
    @SerializedName("typography")
    val typography: String?,
    @SerializedName("start_image_color")
    val startImageColor: String?
) : Serializable
