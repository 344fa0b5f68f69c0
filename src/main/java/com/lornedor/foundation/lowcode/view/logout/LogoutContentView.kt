/*
 * Shows a bottom sheet whose body is built from screenDto, and sets its title after it is shown.
 * The sheet's buttons report an action string back through FlyoutButtonProvider to
 * handleActionButton. "stay_logged" dismisses the sheet, while "logout" and "hard_logout" record a
 * reset-confirm click event and then call onHardLogout. createBottomSheet must run before any
 * button action, because it assigns the sheet that the dismiss path uses.
 */
package com.lornedor.foundation.lowcode.view.logout

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentManager

import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory

import org.koin.java.KoinJavaComponent

class LogoutContentView(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private var screenDto: SBSScreenViewDTO,
    private val packageName: LowCodeController.PACKAGE,
    private val onHardLogout: (() -> Unit)?,
) {
    /**
     * Assigned only in createBottomSheet. The "stay_logged" branch reads it, so it must be set
     * before any button is tapped.
     */
    private lateinit var bottomSheet: SBSBottomSheetFragment

    /**
     * Resolved from Koin lazily, on the first tracked event.
     */
    private val analyticsController by KoinJavaComponent.inject<AnalyticsController>(AnalyticsController::class.java)

    fun createBottomSheet(title: String): SBSBottomSheetFragment {
        val bottomSheet = SBSBottomSheetFragment()
        bottomSheet.apply {
            val flyOut = setFlyoutContent()
            // Shows the sheet at once under the fragment tag "logout". The title is applied
            // afterwards on the same instance.
            showWithContent(flyOut, this@LogoutContentView.fragmentManager, "logout")
            setTitle(title, SBSTextView.SBSTextViewStyle.TITLE_3_BOLD)
        }
        this.bottomSheet = bottomSheet
        return bottomSheet
    }

    private fun setFlyoutContent(): View {
        return FlyoutContentView(
            context,
            null,
            screenDto = screenDto,
            viewModelFactory = SBSFoundationViewModelFactory(
                context,
                FlyoutButtonProvider(packageName, ::handleActionButton),
                packageName = packageName
            )
        )
    }

    /**
     * Any other action string is ignored. On the logout path this class does not dismiss the sheet
     * itself, and a null onHardLogout leaves only the analytics event.
     */
    private fun handleActionButton(action: String) {
        when (action) {
            "stay_logged" -> bottomSheet.dismiss()
            "logout", "hard_logout" -> {
                analyticsController.trackEvent(
                    ClickActionEvent(
                        eventName = AnalyticsEventName.ResetAppConfirm,
                        category = FoundationAnalyticsCategory.More(
                            FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.PrivacyAndSecurity
                        ),
                        clickType = ClickType.SELECT,
                        eventAction = AnalyticsEventAction.ResetAppConfirm
                    )
                )
                onHardLogout?.invoke()
            }
        }
    }

    companion object
}
