/*
 * Holds the Gson-mapped, Serializable display settings for a term deposit list. Gson fills the
 * private fields by their JSON keys, and callers read them through getters. Because the class has
 * a no-argument constructor, any key missing from the JSON leaves its field at the initializer
 * default: maxRows is 0 and everything else is null. The nested InfoPanels groups the panel props
 * for the list's states. equals, hashCode and toString cover every field, so two instances compare
 * by value as far as the nested props types do.
 */
package com.lornedor.banking.core.banking.product.termdeposit.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.HeaderTextAccessories
import com.lornedor.foundation.data.network.entity.lowcode.props.InformationPanelProps
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps
import com.lornedor.foundation.data.network.entity.lowcode.props.TabsProps
import java.io.Serializable

class TermDepositListProps : Serializable {

    /**
     * Defaults to 0 when max_rows is absent. isMaxRowsNegative separates negative values from the
     * rest: -1 gives true, while 0 or 5 give false.
     */
    @SerializedName("max_rows")
    private var maxRows: Int = 0

    @SerializedName("load_more_error_message")
    private var loadMoreErrorText: String? = null

    @SerializedName("view_all_label")
    private var viewAllLabel: String? = null

    @SerializedName("title_label")
    private var titleLabel: LabelProps? = null

    @SerializedName("tabs")
    private var tabs: TabsProps? = null

    @SerializedName("info_panels")
    private var infoPanels: InfoPanels? = null

    /**
     * The Boolean is nullable, so null means the key was absent, not that the flag is false.
     */
    @SerializedName("enable_country_flag")
    private var enableCountryFlag: Boolean? = null

    /**
     * Unlike the snake_case keys above, this JSON name is camelCase, so the payload must spell it
     * exactly this way.
     */
    @SerializedName("headerTextAccessories")
    private var headerTextAccessories: HeaderTextAccessories? = null

    fun getMaxRows(): Int {
        return maxRows
    }

    fun getLoadMoreErrorText(): String? {
        return loadMoreErrorText
    }

    fun getViewAllLabel(): String? {
        return viewAllLabel
    }

    fun getTitleLabel(): LabelProps? {
        return titleLabel
    }

    fun getInfoPanels(): InfoPanels? {
        return infoPanels
    }

    fun getEnableCountryFlag(): Boolean? {
        return enableCountryFlag
    }

    fun getHeaderTextAccessories(): HeaderTextAccessories? {
        return headerTextAccessories
    }

    fun isMaxRowsNegative(): Boolean {
        return maxRows < 0
    }

    /**
     * Compares all eight fields in declaration order and returns false at the first mismatch.
     * Nested props are compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TermDepositListProps) return false

        if (maxRows != other.maxRows) return false
        if (loadMoreErrorText != other.loadMoreErrorText) return false
        if (viewAllLabel != other.viewAllLabel) return false
        if (titleLabel != other.titleLabel) return false
        if (tabs != other.tabs) return false
        if (infoPanels != other.infoPanels) return false
        if (enableCountryFlag != other.enableCountryFlag) return false
        return headerTextAccessories == other.headerTextAccessories
    }

    /**
     * Combines the same eight fields as equals using the 31-multiplier scheme, with each null
     * counted as 0, so objects that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = maxRows.hashCode()
        result = 31 * result + (loadMoreErrorText?.hashCode() ?: 0)
        result = 31 * result + (viewAllLabel?.hashCode() ?: 0)
        result = 31 * result + (titleLabel?.hashCode() ?: 0)
        result = 31 * result + (tabs?.hashCode() ?: 0)
        result = 31 * result + (infoPanels?.hashCode() ?: 0)
        result = 31 * result + (enableCountryFlag?.hashCode() ?: 0)
        result = 31 * result + (headerTextAccessories?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TermDepositListProps(maxRows=$maxRows, loadMoreErrorText=$loadMoreErrorText, viewAllLabel=$viewAllLabel, titleLabel=$titleLabel, tabs=$tabs, infoPanels=$infoPanels, enableCountryFlag=$enableCountryFlag, headerTextAccessories=$headerTextAccessories)"
    }

    /**
     * Holds the panel props for three list states, keyed empty, sync_in_progress and
     * loading_in_progress. A missing key leaves that panel null.
     */
    class InfoPanels : Serializable {

        @SerializedName("empty")
        private var empty: InformationPanelProps? = null

        @SerializedName("sync_in_progress")
        private var syncInProgress: InformationPanelProps? = null

        @SerializedName("loading_in_progress")
        private var loadingInProgress: InformationPanelProps? = null

        fun getEmpty(): InformationPanelProps? {
            return empty
        }

        fun getSyncInProgress(): InformationPanelProps? {
            return syncInProgress
        }

        fun getLoadingInProgress(): InformationPanelProps? {
            return loadingInProgress
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InfoPanels) return false

            if (empty != other.empty) return false
            if (syncInProgress != other.syncInProgress) return false
            return loadingInProgress == other.loadingInProgress
        }

        /**
         * Mirrors equals over the same three fields, with a null panel contributing 0.
         */
        override fun hashCode(): Int {
            var result = empty?.hashCode() ?: 0
            result = 31 * result + (syncInProgress?.hashCode() ?: 0)
            result = 31 * result + (loadingInProgress?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "InfoPanels(empty=$empty, syncInProgress=$syncInProgress, loadingInProgress=$loadingInProgress)"
        }
    }
}
