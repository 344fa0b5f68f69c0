/*
 * Loads four info-panel icons by name through IconUtils.getIconDrawable with the given Context and
 * stores them on the shared InfoPanelConfig, whose colors SBSComponentsMapper sets separately.
 */
package com.lornedor.foundation.lowcode.utility

import android.content.Context
import com.lornedor.components.theme.InfoPanelConfig
import com.lornedor.foundation.common.utils.ui.IconUtils

object SBSIconsMapper {

    fun applyInfoPanelIcons(context: Context) {
        InfoPanelConfig.apply {
            informationIcon = IconUtils.getIconDrawable(context, "information")
            warningIcon = IconUtils.getIconDrawable(context, "warning")
            errorIcon = IconUtils.getIconDrawable(context, "error")
            successIcon = IconUtils.getIconDrawable(context, "success")
        }
    }
}
