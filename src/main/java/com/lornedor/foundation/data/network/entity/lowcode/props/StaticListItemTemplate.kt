/*
 * Template for static list items that gives the title and the bullet each as a TemplateRow from
 * the design elements package.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow

data class StaticListItemTemplate(
    @SerializedName("title")
    val title: TemplateRow,
    @SerializedName("bullet")
    val bullet: TemplateRow
)
