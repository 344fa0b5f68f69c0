/*
 * Describes one screen's layout, read from JSON by Gson: an optional background image, header and
 * floating action button around a required list of content elements.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSFabElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO

import java.io.Serializable

data class SBSScreenViewDTO(
    @SerializedName("background_image")
    val backgroundImage: String?,
    @SerializedName("header")
    val header: SBSHeaderElementDTO?,
    @SerializedName("contents")
    var contents: List<SBSDesignElementDTO>,
    @SerializedName("bottom_elements")
    var bottomElements: List<SBSDesignElementDTO>?,
    @SerializedName("fab")
    val fab: SBSFabElementDTO?
) : Serializable
