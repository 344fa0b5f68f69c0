/*
 * Gson-mapped holder of two Stage values, read from "stage" and "stage_attributes", each
 * defaulting to a fresh Stage().
 */
package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Relationships(

        @SerializedName("stage")
        var stage: Stage? = Stage(),

        @SerializedName("stage_attributes")
        val stageAttributes: Stage? = Stage()
) : Serializable
