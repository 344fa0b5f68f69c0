/*
 * Turns a panel-button design element into a single SBSPanelButton whose icon and localized title
 * come from the JSON props. Clicks are routed by action name. The app-wide custom action provider,
 * looked up at click time, runs any action it lists in actionTypes. Every other action goes to the
 * callback taken from an ActionScreenDataProvider when the model is created.
 */
package com.lornedor.foundation.lowcode.view.panelbutton

import com.lornedor.foundation.lowcode.custom.extensibility.actionTypes
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSPanelButton
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.PanelButtonProps
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class PanelButtonModel(
    private val packageType: LowCodeController.PACKAGE,
    private val designDto: SBSDesignElementDTO,
    private val context: Context,
    private val dataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {
    /**
     * Stays null unless the data provider is an ActionScreenDataProvider whose action is a
     * function; in that case clicks on unregistered actions do nothing.
     */
    private var clickListener: ((String) -> Unit)? = null

    private var props: PanelButtonProps = Gson().fromJson(designDto.props, PanelButtonProps::class.java)

    init {
        if (dataProvider is ActionScreenDataProvider) {
            // Because function types are erased at runtime, this cast checks only that action is a
            // one-argument function, not its parameter type.
            clickListener = dataProvider.action as? (String) -> Unit
        }
    }

    private fun localizedTitle(): String {
        return LocalizationUtils.getLocalizedString(packageType, props.text)
    }

    fun createButton(): View {
        val button = SBSPanelButton(context, null).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f
            )

            // An icon name that resolves to no path is passed on as an empty string.
            setIcon(IconUtils.getIconPath(context, props.icon) ?: "")
            setIconStyle("tertiary")

            val title = localizedTitle()

            setText(title)
            // The visible title doubles as the content description, so locators and accessibility
            // tools read the same text.
            UniqueLocatorUtils.setContentDescription(this, title)
        }

        button.setOnClickListener {
            val actionProvider = ApplicationConfiguration.getInstance().lowCodeDependencies?.actionProvider

            // Actions registered by the custom action provider are executed by it.
            if (actionProvider?.actionTypes?.contains(props.action) == true) {
                // The data provider is passed only if it also implements ScreenDetailsProvider;
                // otherwise the action provider receives null.
                ApplicationConfiguration.getInstance().lowCodeDependencies?.actionProvider?.execute(props.action, button.context, dataProvider as? ScreenDetailsProvider)
            } else {
                // Any other action goes to the screen's action callback.
                clickListener?.invoke(props.action)
            }
        }

        return button
    }
}
