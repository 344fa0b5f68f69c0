package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * A list of information panels. The panels come from the data provider; the attribute names the
 * data the list is bound to.
 */
data class InformationPanelListProps(
    @SerializedName("attribute") val attribute: String? = null
)
