/*
 * Wraps the top-level list of navigation menu entries read from JSON.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SBSNavigationDTO(
    @SerializedName("menus")
    val menus: List<SBSNavigationElementDTO>
): Serializable
