/*
 * Props parsed by Gson from the keys title_label and view_all_label, holding the carousel's title
 * label and "view all" label. equals, hashCode and toString are written by hand, and give value
 * semantics over both labels.
 */
package com.lornedor.dbs.app.custom.accountcarousel

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps

import java.io.Serializable

class AccountCarouselProps(
    @SerializedName("title_label")
    val titleLabel: LabelProps,

    @SerializedName("view_all_label")
    val viewAllLabel: LabelProps,
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountCarouselProps) return false

        if (titleLabel != other.titleLabel) return false
        if (viewAllLabel != other.viewAllLabel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = titleLabel.hashCode()
        // Combines the two label hashes as 31 * title + viewAll, so equal props hash alike as long
        // as LabelProps hashes consistently.
        result = 31 * result + viewAllLabel.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountCarouselProps(titleLabel=$titleLabel, viewAllLabel=$viewAllLabel)"
    }
}
