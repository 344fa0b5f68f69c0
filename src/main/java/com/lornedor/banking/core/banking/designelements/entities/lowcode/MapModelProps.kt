/*
 * Gson-populated style settings for a map widget: default and selected marker colors plus an
 * optional bottom button, all nullable and compared by value.
 */
package com.lornedor.banking.core.banking.designelements.entities.lowcode

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MapModelProps : Serializable {

    @SerializedName("marker_default_color")
    var markerDefaultColor : String? = null
        private set

    @SerializedName("marker_selected_color")
    var markerSelectedColor : String? = null
        private set

    @SerializedName("bottom_button")
    var bottomButton : BottomButton? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MapModelProps) return false

        if (markerDefaultColor != other.markerDefaultColor) return false
        if (markerSelectedColor != other.markerSelectedColor) return false
        // Delegates to BottomButton.equals, which reads that button's lateinit text and action.
        if (bottomButton != other.bottomButton) return false

        return true
    }

    override fun hashCode(): Int {
        var result = markerDefaultColor?.hashCode() ?: 0
        result = 31 * result + (markerSelectedColor?.hashCode() ?: 0)
        // Null fields contribute 0, so an instance with every field null hashes to 0.
        result = 31 * result + (bottomButton?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "MapModelProps(markerDefaultColor=$markerDefaultColor, markerSelectedColor=$markerSelectedColor, bottomButton=$bottomButton)"


}
