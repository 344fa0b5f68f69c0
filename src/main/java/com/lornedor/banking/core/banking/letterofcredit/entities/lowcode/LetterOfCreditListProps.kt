package com.lornedor.banking.core.banking.letterofcredit.entities.lowcode

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps
import java.io.Serializable

/**
 * Props for `LetterOfCreditList`
 *
 * @property viewAllLabel The label to be displayed as "View all"
 * @property titleLabel The label for All letters of credit title.
 */
data class LetterOfCreditListProps(
    @SerializedName("view_all_label")
    val viewAllLabel: String?,
    @SerializedName("title_label")
    val titleLabel: LabelProps?
) : Serializable
