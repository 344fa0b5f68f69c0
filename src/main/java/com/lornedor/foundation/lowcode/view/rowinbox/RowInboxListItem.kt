/*
 * Holds the data for an inbox row list: an optional header title and a mutable list of rows, each
 * with nullable titles, description, colour, images and visibility flags.
 */
package com.lornedor.foundation.lowcode.view.rowinbox

import android.graphics.drawable.Drawable

data class RowInboxListItem(
    val headerTitle: String?,
    val itemsList: MutableList<RowInboxItem>
) {
    data class RowInboxItem(
        var identifier: String?,
        val startTitle: String?,
        val endTitle: String?,
        val description: String?,
        val circleImageColor: Int?,
        val endImage: ImageAccessory?,
        val startImage: ImageAccessory?,
        val startImageShown: Boolean?,
        val endImageShown: Boolean?,
        val customIdentifier: CustomIdentifier?,
    )

    /**
     * Pairs an optional drawable with a non-null tint colour.
     */
    data class ImageAccessory(
        val image: Drawable?,
        val tintColor: Int,
    )
}
