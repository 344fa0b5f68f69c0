/*
 * Maps an included item's meta object: the length comes as sent, and the raw format string is
 * turned into a CodeFormat on read.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.confirmableoperations.CodeFormat

import java.io.Serializable
import java.util.Locale

/**
 * JSon object reference of an included confirmable operations response's meta data
 */
class Meta(
    @SerializedName("length")
    @Expose
    val length: Int?,

    @SerializedName("format")
    @Expose
    private val rawFormat: String?
) : Serializable {
    /**
     * Computed on every access. Uppercasing with Locale.ROOT keeps the result the same under any
     * device locale. A null rawFormat gives null, and enum valueOf throws IllegalArgumentException
     * when no constant matches.
     */
    val format: CodeFormat?
        get() = rawFormat?.uppercase(Locale.ROOT)?.let { CodeFormat.valueOf(it) }
}
