/*
 * Serializable, Gson-named description of a code's length, format and method type; the properties
 * are private with no accessors, so outside this class they are read only through serialisation.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.confirmableoperations.CodeFormat
import com.lornedor.foundation.confirmableoperations.ConfirmableMethod
import java.io.Serializable

class ConfirmableCodeParameters(
        @SerializedName("length")
        private val length: Int,
        @SerializedName("format")
        private val format: CodeFormat,
        @SerializedName("type")
        private val type: ConfirmableMethod) : Serializable
