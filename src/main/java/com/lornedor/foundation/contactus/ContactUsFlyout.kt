/*
 * Builds and shows a bottom-sheet flyout whose content is the low-code screen loaded for
 * contact_us. showFlyout records a screen-view event, loads the screen description, wraps it in a
 * FlyoutContentView with a view-model factory, shows the sheet and then sets its title from the
 * screen header. The factory's data provider handles taps on navigation elements by logging an
 * analytics event, resolving a routing intent from the element reference and, only when an intent
 * exists, closing the flyout and starting that activity.
 */
package com.lornedor.foundation.contactus

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ScreenViewEvent
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.ContactUsDataProvider
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import kotlin.Lazy
import org.koin.java.KoinJavaComponent

/**
 * Displays the Contact us flyout screen
 */
object ContactUsFlyout {

    /**
     * The result is nullable; showFlyout still builds and shows the flyout when it is null, and
     * only the title step is skipped.
     */
    suspend fun loadContactUsScreen(context: Context): SBSScreenViewDTO? {
        return FoundationLowCodeHelper.loadLowCodeScreen(
            R.raw.g, "contact_us", context)
    }

    /**
     * Reading value on the Koin lazy injection resolves the controller at the moment this is
     * called.
     */
    private fun getAnalytics(lazy: Lazy<AnalyticsController>) = lazy.value

    /**
     * create the SBSFoundationViewModelFactory which implements the links
     *
     * @param context context
     * @param sbsBottomSheetFragment Flyout to close after user interaction
     * @param dismissAction method to execute after user interaction
     *
     * @return SBSFoundationViewModelFactory
     */
    private fun getViewModelFactory(context: Context, sbsBottomSheetFragment: SBSBottomSheetFragment, dismissAction: (() -> Unit)?): SBSFoundationViewModelFactory {
        return SBSFoundationViewModelFactory(
            context,
            ContactUsDataProvider { item ->
                val element = item as? SBSNavigationElementDTO
                // Items that are not navigation elements, or that have no reference, are ignored
                // and produce neither analytics nor navigation.
                element?.reference?.let { reference ->
                    // analytics log
                    val parameters = Bundle()
                    parameters.putString("category", "More")
                    parameters.putString("sub_category", "Contact us")
                    parameters.putString("event_action", reference)
                    parameters.putString("click_type", "select")

                    // The event name embeds the reference, for example a reference "x" is logged
                    // as "contact_us_x".
                    SBSFoundation.analyticsManager.logEvent(
                            "contact_us_$reference", parameters)
                    // end analytics log

                    FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(
                        context,
                        reference,
                        LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, element.subTitle ?: "")
                    )?.let {
                        // These steps run only when a routing intent was produced, and the
                        // caller's callback runs before the sheet is dismissed and before the new
                        // activity starts.
                        dismissAction?.invoke()
                        sbsBottomSheetFragment.dismiss()
                        ContextCompat.startActivity(context, it, null)
                    }
                }
            },
            LowCodeController.PACKAGE.FOUNDATION
        )
    }

    /**
     * show the Contact us flyout screen
     *
     * @param context context
     * @param fragmentManager manager
     * @param dismissAction method to execute after user interaction
     *
     */
    suspend fun showFlyout(context: Context, fragmentManager: FragmentManager, dismissAction: (() -> Unit)? = null) {
        // Tracking happens before loading, so the screen view is recorded even if the screen
        // description fails to load.
        getAnalytics(KoinJavaComponent.inject(AnalyticsController::class.java)).trackEvent(ScreenViewEvent("contact_us"))
        val bottom = SBSBottomSheetFragment()
        val contactUsScreen = loadContactUsScreen(context)
        val view = FlyoutContentView(
            context,
            null,
            contactUsScreen,
            getViewModelFactory(context, bottom, dismissAction)
        )
        bottom.showWithContent(view, fragmentManager, "ContactUsFlyout")
        // The title is set after the sheet is shown; if the header, title text or localized string
        // is null, the sheet keeps its default title.
        contactUsScreen?.header?.title?.text?.let { key ->
            LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, key)?.let { title ->
                bottom.setTitle(title, SBSTextView.SBSTextViewStyle.TITLE_3_BOLD)
            }
        }
    }
}
