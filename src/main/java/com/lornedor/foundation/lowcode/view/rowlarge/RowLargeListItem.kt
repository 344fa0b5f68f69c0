/*
 * Holds one large-row section: optional start and end header titles and untyped rows.
 */
package com.lornedor.foundation.lowcode.view.rowlarge

data class RowLargeListItem(
    val headerStartTitle: String? = null,
    val headerEndTitle: String? = null,
    var items: List<Any>?
)
