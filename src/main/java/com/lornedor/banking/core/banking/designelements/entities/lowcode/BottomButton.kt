/*
 * Gson-populated model of a button with text, an optional variant and an action, compared by value
 * across all three fields.
 */
package com.lornedor.banking.core.banking.designelements.entities.lowcode

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BottomButton : Serializable {

    /**
     * text and action are lateinit, so reading them before Gson has set them, including through
     * equals, hashCode or toString, throws UninitializedPropertyAccessException.
     */
    @SerializedName("text")
    lateinit var text : String
        private set

    @SerializedName("variant")
    var variant : String? = null
        private set

    @SerializedName("action")
    lateinit var action : String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BottomButton) return false

        if (text != other.text) return false
        if (variant != other.variant) return false
        if (action != other.action) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + (variant?.hashCode() ?: 0)
        result = 31 * result + action.hashCode()
        return result
    }

    override fun toString(): String = "BottomButton(text=$text, variant=$variant, action=$action)"


}
