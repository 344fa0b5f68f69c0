/*
 * Holds display options for an account box, which Gson reads from JSON through the serialized
 * names: a manage account label, two optional toggles and a required row template. Private setters
 * mean values arrive only through deserialization. The hand-written equals, hashCode and toString
 * compare and print all four fields.
 */
package com.lornedor.banking.core.banking.accounts.entities.lowcode

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AccountBoxProps : Serializable {

    @SerializedName("manage_account_label")
    var manageAccountLabel: String? = null
        private set

    @SerializedName("enable_country_flag")
    var showCountryFlag: Boolean? = null
        private set

    @SerializedName("savings_goal_progress_bar")
    var showGoalProgressBar: Boolean? = null
        private set

    /**
     * Reading this before Gson has filled it, as hashCode and toString do, throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("item_template")
    lateinit var itemTemplate: AccountItemTemplate
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountBoxProps) return false

        if (manageAccountLabel != other.manageAccountLabel) return false
        if (showCountryFlag != other.showCountryFlag) return false
        if (showGoalProgressBar != other.showGoalProgressBar) return false
        if (itemTemplate != other.itemTemplate) return false

        return true
    }

    /**
     * With all three nullable fields null, the result stays 0 until the last step, so the hash
     * equals itemTemplate's hash.
     */
    override fun hashCode(): Int {
        var result = manageAccountLabel?.hashCode() ?: 0
        result = 31 * result + (showCountryFlag?.hashCode() ?: 0)
        result = 31 * result + (showGoalProgressBar?.hashCode() ?: 0)
        result = 31 * result + itemTemplate.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccountBoxProps(manageAccountLabel=$manageAccountLabel, showCountryFlag=$showCountryFlag, showGoalProgressBar=$showGoalProgressBar, itemTemplate=$itemTemplate)"
    }
}
