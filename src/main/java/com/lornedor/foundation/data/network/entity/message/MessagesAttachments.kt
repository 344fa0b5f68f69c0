/*
 * Gson model of a message attachment that also builds a one-line text for display. description
 * joins the upper-cased media type taken from contentType with a size that describeSize scales to
 * mb, kb or byte. formatWithUnit then prints that size with a localized unit label.
 */
package com.lornedor.foundation.data.network.entity.message

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.util.Locale

data class MessagesAttachments(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("fileName")
    val filename: String? = null,

    @SerializedName("contentType")
    val contentType: String? = null,

    @SerializedName("byteSize")
    val byteSize: Double? = null
) {
    /**
     * The result has the form TYPE. SIZE. For example, image/png with 1536 bytes gives IMAGE. 1.50
     * and the localized kb label.
     */
    val description: String
        get() {
            val type = this.mediaType
            val size = this.describeSize()
            return "$type. $size"
        }

    private val mediaType: String?
        get() {
            // Keeps the text before the first slash, so image/png gives IMAGE, and a value without
            // a slash is kept whole. Upper-casing uses the device's default locale.
            return this.contentType?.substringBefore("/")?.uppercase(Locale.getDefault())
        }

    // Picks the largest unit (mb, kb or byte) in which the size is at least 1
    private fun describeSize(): String {
        // A null byteSize gives an empty size text. Examples: 1048576 bytes gives 1.00 mb, 1536
        // gives 1.50 kb, and 500 gives 500.00 with the byte label.
        this.byteSize?.let {
            val kilobytes = it / 1024
            val megabytes = kilobytes / 1024
            if (megabytes >= 1) {
                return formatWithUnit(megabytes, "mb")
            }

            if (kilobytes >= 1) {
                return formatWithUnit(kilobytes, "kb")
            }

            return formatWithUnit(it, "byte")

        } ?: return ""
    }

    private fun formatWithUnit(size: Double, sizeFormat: String): String {
        // Always prints two decimals. String.format without a locale uses the default one, so the
        // decimal separator may be a comma. The unit key is looked up among the FOUNDATION package
        // strings.
        return String.format(
            "%.2f ${LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, sizeFormat)}",
            size
        )
    }
}
