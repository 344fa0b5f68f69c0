package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * JSon object reference of API errors
 */
class FailureReason(
    @SerializedName("detail")
    @Expose
    private val detail: String?,

    @SerializedName("status")
    @Expose
    private val status: Int?,

    @SerializedName("klass")
    @Expose
    val klass: String?,

    @SerializedName("message")
    @Expose
    private val message: String?,

    @SerializedName("backtrace")
    @Expose
    private val backtrace: List<String?>?,

    @SerializedName("data")
    @Expose
    private val data: String?
) : Serializable
