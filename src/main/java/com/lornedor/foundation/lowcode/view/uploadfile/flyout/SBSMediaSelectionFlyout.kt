/*
 * Shows a bottom-sheet flyout whose content is a low-code screen chosen by an
 * UploadDocumentFlyoutType. showFlyout records a screen-view event, loads the screen through
 * loadScreen while toggling the optional progress callback, then shows it in a new
 * SBSBottomSheetFragment under a per-type tag. Once the sheet is shown, its title is set from the
 * screen header's localized text. Button taps inside the screen reach the caller through the
 * view-model factory, which forwards the button identifier and then dismisses that same sheet.
 */
package com.lornedor.foundation.lowcode.view.uploadfile.flyout

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ScreenViewEvent
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import org.koin.java.KoinJavaComponent

object SBSMediaSelectionFlyout {
    /**
     * Captures the sheet instance so that any action raised by the screen's view models can close
     * the flyout it belongs to.
     */
    private fun getViewModelFactory(
        context: Context,
        sbsBottomSheetFragment: SBSBottomSheetFragment,
        actionCallback: (buttonIdentifier: String) -> Unit
    ): SBSFoundationViewModelFactory {
        return SBSFoundationViewModelFactory(
            context,
            object : ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider {
                // The caller's callback runs first and the dismissal follows. There is no
                // filtering by identifier, so every button closes the sheet.
                override val action: ((buttonIdentifier: String) -> Unit) = {
                    actionCallback.invoke(it)
                    sbsBottomSheetFragment.dismiss()
                }
            },
            packageName = LowCodeController.PACKAGE.FOUNDATION
        )
    }

    /**
     * Passes the type's screen identifier and its default raw resource id straight to the shared
     * low-code loader.
     */
    suspend fun loadScreen(
        defaultScreenResourceId: Int,
        screenIdentifier: String,
        context: Context
    ) = FoundationLowCodeHelper.loadLowCodeScreen(
        defaultScreenResourceId,
        screenIdentifier,
        context
    )

    suspend fun showFlyout(
        type: UploadDocumentFlyoutType,
        context: Context,
        fragmentManager: FragmentManager,
        actionCallback: (buttonIdentifier: String) -> Unit,
        showProgress: ((show: Boolean) -> Unit)?
    ) {
        // The delegate resolves the controller from Koin lazily, on first use in the next
        // statement.
        val analytics by KoinJavaComponent.inject<AnalyticsController>(AnalyticsController::class.java)
        // The event name is fixed, so all three flyout types report the same screen view.
        analytics.trackEvent(ScreenViewEvent("upload_file_flyout"))
        val sbsBottomSheetFragment = SBSBottomSheetFragment()
        // Progress is switched on before loading and off after it. If loadScreen throws, the off
        // call is not reached.
        showProgress?.invoke(true)
        val screenDTO =
            loadScreen(
                defaultScreenResourceId = type.defaultScreenResourceId,
                screenIdentifier = type.screenIdentifier,
                context = context
            )
        showProgress?.invoke(false)
        // The when is exhaustive over the enum, so a new type also needs its own tag here.
        val tag = when (type) {
            UploadDocumentFlyoutType.MediaSelection -> "UploadDocumentFlyout"
            UploadDocumentFlyoutType.RemoveReplaceShare -> "RemoveReplaceShareFlyout"
            UploadDocumentFlyoutType.RemoveFile -> "RemoveFileFlyout"
        }
        sbsBottomSheetFragment.showWithContent(
            contentView = FlyoutContentView(
                context,
                null,
                screenDTO,
                getViewModelFactory(
                    context,
                    sbsBottomSheetFragment,
                    actionCallback
                )
            ),
            manager = fragmentManager,
            tag = tag
        )

        // The title is set only when the DTO, header, title and text are all non-null; otherwise
        // setTitle is skipped.
        val headerTitle = screenDTO?.header?.title?.text
        headerTitle
            ?.let {
                LocalizationUtils.getLocalizedString(
                    packageType = LowCodeController.PACKAGE.FOUNDATION,
                    string = it
                )
            }
            ?.let { sbsBottomSheetFragment.setTitle(it, SBSTextView.SBSTextViewStyle.TITLE_3_BOLD) }
    }
}
