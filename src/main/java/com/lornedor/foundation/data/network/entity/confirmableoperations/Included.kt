package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.GenericConfirmable

import java.io.Serializable

/**
 * JSon object reference of an included confirmable operation response
 */
class Included(
    @SerializedName("type")
    @Expose
    val type: String?,

    @SerializedName("id")
    @Expose
    private val id: String?,

    @SerializedName("meta")
    @Expose
    val meta: Meta?,

    @SerializedName("attributes")
    @Expose
    val genericConfirmable: GenericConfirmable.Included.Attributes?
) : Serializable
