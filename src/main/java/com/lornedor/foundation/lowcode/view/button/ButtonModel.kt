/*
 * Builds a styled, full-width button for a low-code screen from a design element whose props
 * arrive as JSON, and routes its clicks. On a click it first checks whether the app-wide action
 * provider declares the button's action type and, if so, hands the action there. Otherwise it
 * calls the string callback taken from an ActionScreenDataProvider at construction. When the
 * screen data is an SMSVerificationDataProvider and the context is a LifecycleOwner, the button's
 * visibility follows that provider's LiveData flag.
 */
package com.lornedor.foundation.lowcode.view.button

import com.lornedor.foundation.lowcode.custom.extensibility.actionTypes
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSButton
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.ButtonProps
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SMSVerificationDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class ButtonModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {
    /**
     * Props are parsed from the element's JSON once, when the model is constructed.
     */
    private var props: ButtonProps = Gson().fromJson(dto.props, ButtonProps::class.java)
    private lateinit var action: (String) -> Unit

    init {
        // The callback is assigned only when the screen data is an ActionScreenDataProvider whose
        // action casts to a String-taking function; otherwise it stays unassigned.
        if (data is ActionScreenDataProvider) {
            (data.action as? (String) -> Unit)?.let { action = it }
        }
    }

    // To be used for other actions that are not handled by the LowCode Engine
    private fun onButtonClick(
        sbsButton: SBSButton,
        it: View?
    ) {
        // The provider path passes the screen data as a ScreenDetailsProvider, or null if it is
        // not one.
        if (ApplicationConfiguration.getInstance().lowCodeDependencies?.actionProvider?.actionTypes?.contains(props.action) == true) {
            ApplicationConfiguration.getInstance().lowCodeDependencies?.actionProvider
                ?.execute(props.action, sbsButton.context, data as? ScreenDetailsProvider)
        } else {
            action.invoke(props.action)
        }
    }

    private fun buttonVisibilityListener(sbsButton: SBSButton) {
        // Observing needs a LifecycleOwner, so with any other context the button keeps its initial
        // visibility.
        val lifecycleOwner = context as? LifecycleOwner
        if (lifecycleOwner != null) {
            if (data is SMSVerificationDataProvider) {
                data.resendButtonVisibility?.observe(lifecycleOwner) {
                    if (it) {
                        sbsButton.visibility = View.VISIBLE
                    } else {
                        // GONE rather than INVISIBLE, so the hidden button takes no space in the
                        // layout.
                        sbsButton.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun createView(): View {
        val sbsButton = SBSButton(context, null)
        // An unknown or missing variant key falls back to the primary style.
        sbsButton.setButtonStyle(SBSButton.ButtonStyle.fromKey(props.variant) ?: SBSButton.ButtonStyle.PRIMARY)
        sbsButton.setOnClickListener {
            onButtonClick(sbsButton, it)
        }
        val buttonText = buttonLabel
        sbsButton.text = buttonText
        sbsButton.setButtonSize(SBSButton.ButtonSize.fromKey(props.size))
        sbsButton.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // The localized label doubles as the accessibility identifier.
        sbsButton.setAccessibilityIdentifier(buttonText)
        buttonVisibilityListener(sbsButton)
        return sbsButton
    }

    /**
     * Re-localized from props.text on every read.
     */
    val buttonLabel: String
        get() = LocalizationUtils.getLocalizedString(packageName, props.text)
}
