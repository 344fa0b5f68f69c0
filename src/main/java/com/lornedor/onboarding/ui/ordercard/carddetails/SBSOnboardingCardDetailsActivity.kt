/*
 * Shows a carousel of card products passed in the launch intent and lets the user pick one to
 * continue onboarding. onCreate must first build an OrderNewCardDataProvider, then fill it from
 * the intent's JSON list, then bind and start the view model with the raw card details config.
 * Choosing a card's "select" action writes the card's workflow code to the shared
 * Onboarding.workflowId. It then opens account selection or starts the onboarding flow, depending
 * on Onboarding.showAccountList. The carousel asks this activity, as its container, for one detail
 * fragment per item.
 */
package com.lornedor.onboarding.ui.ordercard.carddetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.components.atoms.SBSCarouselView
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.data.model.LinkedProduct
import com.lornedor.onboarding.lowcode.OrderNewCardDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.accoutselection.SBSOnboardingAccountSelectionActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.ordercard.SBSOnboardingOrderCardActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

class SBSOnboardingCardDetailsActivity :
        SBSOnboardingBaseActivity(), SBSCarouselView.SBSCarouselContainer {

    /**
     * Read from the launch intent at the end of onCreate; only onBackPressed uses it.
     */
    private var productGroupClosed = false

    /**
     * The factory runs when viewModel is first read, which happens in onCreate at
     * setDataProvider(viewModel.currentStageName). It builds a new SBSOnboardingServiceLocator for
     * each use case it passes in.
     */
    private val viewModel: SBSOnboardingCardDetailsViewModel by
            viewModels<SBSOnboardingCardDetailsViewModel>(
                    factoryProducer = {
                        SBSOnboardingCardDetailsViewModelFactory(
                                SBSOnboardingServiceLocator(applicationContext).getAccessToken(),
                                SBSOnboardingServiceLocator(applicationContext).getUserInfo(),
                                SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows(),
                                SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails(),
                                SBSOnboardingServiceLocator(applicationContext)
                                        .getOnboardingScreenViewDTO(),
                                SBSOnboardingServiceLocator(applicationContext).createCustomer(),
                                SBSOnboardingServiceLocator(applicationContext)
                                        .checkEligibilityCriteria(),
                                SBSOnboardingServiceLocator(applicationContext)
                                        .getOnboardingStageForm(),
                                SBSOnboardingServiceLocator(applicationContext)
                                        .fetchCustomFields(),
                                SBSOnboardingServiceLocator(applicationContext).getStageConfig(),
                                SBSOnboardingServiceLocator(applicationContext).getCustomer(),
                                SBSOnboardingServiceLocator(applicationContext).getCustomerStageData(),
                                SBSOnboardingServiceLocator(applicationContext).submitStageData(),
                                SBSOnboardingServiceLocator(applicationContext).cancelStage(),
                                SBSOnboardingServiceLocator(applicationContext)
                                        .getSubscriptionStats()
                        )
                    }
            )

    companion object {}

    /**
     * Casts the current data provider, so it must run after setDataProvider. A null list passes
     * null to setSelectedCards; otherwise the products are copied into a new list of carousel
     * items. reload() then redraws the provider with them.
     */
    private fun setCarouselList(list: ArrayList<LinkedProduct>?) {
        (getDataProvider() as OrderNewCardDataProvider).setSelectedCards(list?.let { ArrayList<SBSCarouselView.SBSCarouselItem>(it) })
        (getDataProvider() as OrderNewCardDataProvider).reload()
    }

    /**
     * Passes an empty JSON object as customer data. FLAG_ACTIVITY_FORWARD_RESULT hands any result
     * this activity was asked for on to the new screen. finish() takes this screen off the back
     * stack.
     */
    private fun navigateToAccountSelection() {
        val intent = Intent(this, SBSOnboardingAccountSelectionActivity::class.java)
        intent.putExtra("customer_data", "{}")
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        startActivity(intent)
        finish()
    }

    override fun getHostActivity(): FragmentActivity = this@SBSOnboardingCardDetailsActivity

    override fun setDataProvider(stageName: String) {
        // Uses viewModel.currentStageName rather than the stageName argument. The third callback
        // does nothing and the fourth argument is null; only the last callback reacts, to actions
        // whose text contains "select" in any case.
        updateDataProvider(
                OrderNewCardDataProvider(
                        this@SBSOnboardingCardDetailsActivity,
                        viewModel.currentStageName,
                        {},
                        null,
                        {
                            // A "select" action stores the chosen card and moves on in the flow
                            if (it.toString().contains("select", true)) {
                                // When no product is selected, the select action does nothing.
                                val selectedCard = (getDataProvider() as OrderNewCardDataProvider).getSelectedProduct()
                                if (selectedCard != null) {
                                    viewModel.trackCardSelection(selectedCard)
                                    // Set before either branch, so the next screen or
                                    // startOnboardingFlow sees the chosen workflow.
                                    Onboarding.workflowId = selectedCard.activeWorkflowCode
                                    if (Onboarding.showAccountList)
                                        navigateToAccountSelection()
                                    else {
                                        // startOnboardingFlow runs in a coroutine tied to this
                                        // activity's lifecycle and is cancelled if the activity is
                                        // destroyed.
                                        lifecycleScope.launch {
                                            startOnboardingFlow()
                                        }
                                    }
                                }
                            }
                        }
                )
        )

        // Optional extra; when present it must be valid JSON, since JSONObject throws
        // JSONException otherwise.
        val customerDataString = intent.getStringExtra("customer_data")
        if (customerDataString != null)
                getDataProvider().applyCustomerData(JSONObject(customerDataString))
    }

    override fun getChildLayoutParams(view: View): LinearLayout.LayoutParams? {
        // Only the carousel is stretched to fill the parent in both directions; any other view
        // gets null.
        return if (view is SBSCarouselView)
                LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        else null
    }

    /**
     * Hands the products from the launch intent to the carousel; runs before the screen is
     * rendered, since the carousel reads its items when it is created.
     */
    private fun onViewCreated() {
        intent?.let {
            // Gson builds the list from the "carousal_list_key" extra using the
            // List<LinkedProduct> type token.
            val list: List<LinkedProduct?> =
                    Gson()
                            .fromJson(
                                    it.getStringExtra("carousal_list_key"),
                                    object : TypeToken<List<LinkedProduct>>() {}.getType()
                            )
            // Gson normally yields an ArrayList for a List type, so the cast succeeds; any other
            // list type becomes null and the carousel gets no items.
            setCarouselList(list as? ArrayList<LinkedProduct>)
        }
    }

    override fun onBackPressed() {
        // With the flag set, back opens the order card screen with empty customer data; in both
        // cases this screen then finishes.
        if (productGroupClosed) {
            val intent = Intent(this, SBSOnboardingOrderCardActivity::class.java)
            intent.putExtra("customer_data", "{}")
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            startActivity(intent)
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider must exist before onViewCreated casts it and before start receives it.
        setDataProvider(viewModel.currentStageName)
        onViewCreated()
        // Binding comes before start.
        bindViewModel(viewModel)
        viewModel.start(
                getDataProvider(),
                viewModel.currentStageName,
                R.raw.card_details_config
        )
        productGroupClosed = intent.getBooleanExtra("product_group_closed", false)
    }

    override fun onResume() {
        super.onResume()
        // Hides the loading indicator on every resume, including when the user returns from a
        // later screen.
        setLoadingVisible(false)
    }

    /**
     * A null item still yields a fragment, with null title, image_url and description and "{}" as
     * additional_info.
     */
    override fun createFragment(carouselItem: com.lornedor.components.atoms.SBSCarouselView.SBSCarouselItem?): Fragment {
        val detailFragment: Fragment = SBSCardDetailFragment()
        val args = Bundle()
        args.putString("title", carouselItem?.getTitle())
        // The item's subtitle is passed as the image URL.
        args.putString("image_url", carouselItem?.getSubtitle())
        args.putString("additional_info", carouselItem?.toJson()?.toString() ?: "{}")
        // The payload is passed only when it is a String; otherwise description is null.
        args.putString("description", carouselItem?.getPayload() as? String)
        detailFragment.arguments = args
        return detailFragment
    }
}
