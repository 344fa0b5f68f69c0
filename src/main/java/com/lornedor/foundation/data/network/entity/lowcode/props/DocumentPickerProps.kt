package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Low code document picker data class.
 *
 * @property selectedHintProps The Low code configuration hint props after File pick.
 * @property hintProps The Low code configuration hint props
 * @property attribute Optional field attribute identifier.
 * @property isSupportMultipleDocument boolean value support for multiple document
 * @property uploadMoreDocumentTitle Optional title which allows to pick more files.
 */

data class DocumentPickerProps(
    @SerializedName("selected_hint_props") val selectedHintProps: HintLabelProps,
    @SerializedName("hint_props") val hintProps: HintLabelProps,
    @SerializedName("attribute") val attribute: String?,
    @SerializedName(value = "item_template") val itemTemplate: ItemTemplate?,
    @SerializedName(value = "selected_item_template") val selectedItemTemplate: ItemTemplate?,
    @SerializedName(value = "is_support_multiple_document") val isSupportMultipleDocument: Boolean,
    @SerializedName("upload_more_document_title") val uploadMoreDocumentTitle: String?
) {

    /**
     * Shared by itemTemplate and selectedItemTemplate. Its JSON keys are camelCase, unlike the
     * snake_case keys of the enclosing props, so each spelling must stay as written. Every field
     * defaults to null, so a key absent from the payload leaves that field null.
     */
    data class ItemTemplate(
        @SerializedName(value = "startTitle") val startTitle: TextAccessoryProps? = null,
        @SerializedName(value = "startDescription") val startDescription: TextAccessoryProps? = null,
        @SerializedName(value = "endImage") val endImage: String? = null,
        @SerializedName(value = "inset") val inset: Boolean? = null,
        @SerializedName(value = "startImage") val startImage: String? = null,
        @SerializedName(value = "startImageColor") val startImageColor: String? = null,
    )

}
