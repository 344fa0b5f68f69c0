/*
 * Builds the contact-us menu from a loaded screen description and sends taps on its entries to
 * activities. On every resume the fragment sets the screen name and calls refreshContent, which
 * blurs the screen and hides the list. refreshView then loads the screen in a coroutine tied to
 * the lifecycle, rebuilds the list, styles the header, and finally removes the blur and shows the
 * list. Taps go through the ContactUsDataProvider given to BankingViewModelFactory, which handles
 * only navigation elements that have a reference.
 */
package com.lornedor.banking.application.banking.customer.view.settings.help

import android.os.Bundle
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import android.view.View
import androidx.lifecycle.coroutineScope
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.lowcode.controller.ContactUsDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch

class ContactUsMenuFragment: MainFragment() {

    override fun refreshContent() {
        setBlurEnabled(true)
        listContainer?.visibility = View.INVISIBLE
        refreshView()
    }

    private fun refreshView() {
        lifecycle.coroutineScope.launch {
            val contentDto = ContactUsFlyout.loadContactUsScreen(requireContext())

            val bankingViewModelFactory = BankingViewModelFactory(requireContext(),  ContactUsDataProvider {
                // fails fast when the fragment is no longer attached
                requireContext()
                // Items of any other type, or items without a reference, are ignored.
                val item = it as? SBSNavigationElementDTO
                item?.reference?.let { routeValue ->
                    val bundle = Bundle()
                    bundle.putString("category", "More")
                    bundle.putString("sub_category", "Contact us")
                    bundle.putString("event_action", routeValue)
                    bundle.putString("click_type", "select")
                    // The event name includes the reference, so the reference "phone" is logged as
                    // contact_us_phone.
                    SBSFoundation.analyticsManager.logEvent("contact_us_${routeValue}", bundle)

                    // A missing subtitle is passed as empty text, and nothing starts when no
                    // intent resolves for the reference.
                    val newIntent = RoutingActionIntent.getIntent(requireContext(), routeValue, BankingLowcodeHelper.localizeText(item.subTitle ?: ""))
                    newIntent?.let { intent ->
                        startActivity(intent)
                    }
                }
            })

            // When no contents are loaded, the views already in the list are kept.
            contentDto?.contents?.let {
                listContainer?.removeAllViews()

                bankingViewModelFactory.createViews(it).forEach {view ->
                    addToListContainer(
                        view
                    )
                }
            }

            // The header is styled only when both the header view and the loaded header data
            // exist.
            header?.let {contentHeader ->
                contentDto?.header?.let {
                    HeaderModel(packageName = LowCodeController.PACKAGE.BANKING, sbsHeader = contentHeader, context = contentHeader.context, dto = it).applyToHeader()
                    configureHeaderNavigation()
                }
            }

            // This also runs when contentDto is null, so the blur is cleared and the list is shown
            // anyway.
            hideLoading()
            listContainer?.visibility = View.VISIBLE
        }
    }

    fun hideLoading() {
        setBlurEnabled(false)
    }


    override fun onResume() {
        super.onResume()

        updateScreenName("contact_us")
        refreshContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
