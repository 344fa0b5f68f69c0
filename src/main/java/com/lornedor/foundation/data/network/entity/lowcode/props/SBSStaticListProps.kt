/*
 * Wraps a static list's item template parsed by Gson, with equality, hashing and text output all
 * defined by that template alone.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

class SBSStaticListProps {
    /**
     * Stays unassigned if the JSON lacks item_template. Reading it then throws
     * UninitializedPropertyAccessException, and equals, hashCode and toString all read it.
     */
    @SerializedName("item_template")
    lateinit var itemTemplate: StaticListItemTemplate

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SBSStaticListProps) return false

        if (itemTemplate != other.itemTemplate) return false

        return true
    }

    override fun hashCode(): Int {
        return itemTemplate.hashCode()
    }

    override fun toString(): String {
        return "SBSStaticListProps(itemTemplate=$itemTemplate)"
    }
}
