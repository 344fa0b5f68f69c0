package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Describes header element dto to apply on the screen
 * @param title - title instance with simple or structured text
 * @param actions - array of actions that describes menu icons and behaviour
 * @param variant - variant of layout that should be used to build the header UI
 * @param identifier - header identifier
 * @param screenIdentifier - screen identifier which is related to header
 */
class SBSHeaderElementDTO : Serializable {
    @SerializedName("title")
    var title: SBSTitle? = null
    @SerializedName("actions")
    var actions: List<SBSMenuAction>? = null
    @SerializedName("variant")
    var variant: String? = null
    @SerializedName("identifier")
    var identifier: String? = null
    @SerializedName("screenIdentifier")
    var screenIdentifier: String? = null

    /**
     * Equality covers all five fields. When adding a field, update both this and hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SBSHeaderElementDTO) return false

        if (title != other.title) return false
        if (actions != other.actions) return false
        if (variant != other.variant) return false
        if (identifier != other.identifier) return false
        if (screenIdentifier != other.screenIdentifier) return false

        return true
    }

    /**
     * Hashes the same fields as equals, with null as 0, so an all-null header hashes to 0. The
     * fields are var, so changing one after using the header as a hash key loses it.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (actions?.hashCode() ?: 0)
        result = 31 * result + (variant?.hashCode() ?: 0)
        result = 31 * result + (identifier?.hashCode() ?: 0)
        result = 31 * result + (screenIdentifier?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SBSHeaderElementDTO(title=$title, actions=$actions, variant=$variant, identifier=$identifier, screenIdentifier=$screenIdentifier)"
    }

}
