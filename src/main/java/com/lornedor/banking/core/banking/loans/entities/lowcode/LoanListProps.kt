/*
 * Holds list-display settings parsed from JSON by Gson. The @SerializedName keys map fields such
 * as max_rows onto Kotlin properties whose setters are private, so callers can only read the
 * values after parsing. The nested InfoPanels groups three optional information panels, one per
 * state key. Both classes define equality, hash codes and toString over every property, so two
 * parsed objects with the same content compare equal.
 */
package com.lornedor.banking.core.banking.loans.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.HeaderTextAccessories
import com.lornedor.foundation.data.network.entity.lowcode.props.InformationPanelProps
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps
import java.io.Serializable

/**
 * Gson fills the fields through reflection, which bypasses the private setters. Because the class
 * has a no-arg constructor, a missing key keeps its initializer: maxRows stays 0 and every other
 * property stays null.
 */
class LoanListProps : Serializable {
    @get:JvmName("getMaxRows")
    @SerializedName("max_rows")
    var maxRows: Int = 0
        private set

    @get:JvmName("getViewAllLabel")
    @SerializedName("view_all_label")
    var viewAllLabel: String? = null
        private set

    @get:JvmName("getLoadMoreErrorText")
    @SerializedName("load_more_error_message")
    var loadMoreErrorText: String? = null
        private set

    @get:JvmName("getTitleLabel")
    @SerializedName("title_label")
    var titleLabel: LabelProps? = null
        private set

    @get:JvmName("getInfoPanels")
    @SerializedName("info_panels")
    var infoPanels: InfoPanels? = null
        private set

    /**
     * This is a nullable Boolean, so an absent key gives null, which is different from an explicit
     * false.
     */
    @get:JvmName("getEnableCountryFlag")
    @SerializedName("enable_country_flag")
    var enableCountryFlag: Boolean? = null
        private set

    @get:JvmName("getHeaderTextAccessories")
    @SerializedName("headerTextAccessories")
    var headerTextAccessories: HeaderTextAccessories? = null
        private set

    /**
     * Only a strictly negative value counts: -1 gives true, while the default 0 gives false.
     */
    fun isMaxRowsNegative(): Boolean = maxRows < 0

    class InfoPanels : Serializable {
        @get:JvmName("getEmpty")
        @SerializedName("empty")
        var empty: InformationPanelProps? = null
            private set

        @get:JvmName("getSyncInProgress")
        @SerializedName("sync_in_progress")
        var syncInProgress: InformationPanelProps? = null
            private set

        @get:JvmName("getLoadingInProgress")
        @SerializedName("loading_in_progress")
        var loadingInProgress: InformationPanelProps? = null
            private set

        /**
         * Each panel is compared with its own equals, and two null panels count as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InfoPanels) return false

            if (empty != other.empty) return false
            if (syncInProgress != other.syncInProgress) return false
            if (loadingInProgress != other.loadingInProgress) return false

            return true
        }

        /**
         * A null panel contributes 0, so three null panels hash to 0. Multiplying by 31 before
         * each addition makes the same panel in a different slot give a different hash.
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

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoanListProps) return false

        if (maxRows != other.maxRows) return false
        if (viewAllLabel != other.viewAllLabel) return false
        if (loadMoreErrorText != other.loadMoreErrorText) return false
        if (titleLabel != other.titleLabel) return false
        if (infoPanels != other.infoPanels) return false
        if (enableCountryFlag != other.enableCountryFlag) return false
        if (headerTextAccessories != other.headerTextAccessories) return false

        return true
    }

    /**
     * This matches equals field by field, so equal objects share a hash. maxRows seeds the result
     * and each null property adds 0. For example, maxRows 2 with everything else null gives 2 *
     * 31^6 = 1,775,007,362, which still fits in an Int.
     */
    override fun hashCode(): Int {
        var result = maxRows.hashCode()
        result = 31 * result + (viewAllLabel?.hashCode() ?: 0)
        result = 31 * result + (loadMoreErrorText?.hashCode() ?: 0)
        result = 31 * result + (titleLabel?.hashCode() ?: 0)
        result = 31 * result + (infoPanels?.hashCode() ?: 0)
        result = 31 * result + (enableCountryFlag?.hashCode() ?: 0)
        result = 31 * result + (headerTextAccessories?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LoanListProps(" +
                "maxRows=$maxRows, " +
                "viewAllLabel=$viewAllLabel, " +
                "loadMoreErrorText=$loadMoreErrorText, " +
                "titleLabel=$titleLabel, " +
                "infoPanels=$infoPanels, " +
                "enableCountryFlag=$enableCountryFlag, " +
                "headerTextAccessories=$headerTextAccessories" +
                ")"
    }

}
