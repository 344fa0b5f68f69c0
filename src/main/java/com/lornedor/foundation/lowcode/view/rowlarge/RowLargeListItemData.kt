/*
 * Holds the display values for one large list row, plus optional info-panel and action-button
 * settings, all read by RowLargeSectionListAdapter when it binds a row.
 */
package com.lornedor.foundation.lowcode.view.rowlarge

import android.graphics.drawable.Drawable
import com.lornedor.components.molecules.SBSInformationPanel

data class RowLargeListItemData(
    var title: String?,
    var subtitle: String?,
    var bottomRightText: String?,
    var iconDrawable: Drawable?,
    var identifier: String?,
    val metaData: String?,
    val infoPanel: InfoPanelAttributes? = null,
    val buttonAttributes: ButtonAttributes? = null
) {
    /**
     * buttonCallback receives the whole row item when its button is tapped.
     */
    data class ButtonAttributes(
        val buttonText: String,
        val buttonCallback: (Any?) -> Unit,
        val action: String? = null
    )

    data class InfoPanelAttributes(
        val text: String,
        val type: SBSInformationPanel.PanelType,
        val buttonText: String? = null,
        val buttonAction: String? = null,
    )
}
