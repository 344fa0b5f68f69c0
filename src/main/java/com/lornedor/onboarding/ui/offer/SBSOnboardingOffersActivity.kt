/*
 * Runs an onboarding stage that shows offers in a carousel, with one detail fragment per offer and
 * a control for accepting the terms. onCreate installs an OffersDataProvider for the view model's
 * current stage name, binds the view model, then starts it with that provider and a raw resource.
 * Each offers update is passed to the provider, which is refreshed, and the first offer is treated
 * as visible. Visibility callbacks store the selected offer on the view model and fill two
 * LiveData fields shared with the provider, which openTerms then reads.
 */
package com.lornedor.onboarding.ui.offer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.atoms.SBSCarouselView
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.lowcode.view.stickybutton.SBSTextStyler
import com.lornedor.onboarding.R
import com.lornedor.onboarding.data.model.OnboardingOffer
import com.lornedor.onboarding.lowcode.OffersDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import org.json.JSONObject

class SBSOnboardingOffersActivity : SBSOnboardingBaseActivity(), SBSCarouselView.SBSCarouselContainer {

    // Each use case is taken from its own service locator instance
    private val _viewModel: SBSOnboardingOffersViewModel by viewModels {
        // The factory is used only when no view model exists yet in this activity's store, so the
        // instance survives configuration changes.
        SBSOnboardingOffersViewModelFactory(
            SBSOnboardingServiceLocator(applicationContext).getAccessToken(),
            SBSOnboardingServiceLocator(applicationContext).getUserInfo(),
            SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows(),
            SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO(),
            SBSOnboardingServiceLocator(applicationContext).createCustomer(),
            SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria(),
            SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm(),
            SBSOnboardingServiceLocator(applicationContext).fetchCustomFields(),
            SBSOnboardingServiceLocator(applicationContext).getStageConfig(),
            SBSOnboardingServiceLocator(applicationContext).getCustomer(),
            SBSOnboardingServiceLocator(applicationContext).getCustomerStageData(),
            SBSOnboardingServiceLocator(applicationContext).submitStageData(),
            SBSOnboardingServiceLocator(applicationContext).cancelStage(),
            SBSOnboardingServiceLocator(applicationContext).getOffers()
        )
    }

    /**
     * Shared with the provider; it is rewritten on every visibility change with the "i_accept_the"
     * key and the visible offer's terms title.
     */
    private val acceptTextData = MutableLiveData<SBSTextStyler>()

    /**
     * Mirrors the visible offer's termsAndConditionRequired, and is null when no offer is visible.
     */
    private val offerAcceptedData = MutableLiveData<Boolean>()

    override fun setBottomLayoutPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        // Discards every passed padding and always forwards nulls to the base implementation.
        super.setBottomLayoutPadding(null, null, null, null)
    }

    override fun getHostActivity(): FragmentActivity = this

    override fun setDataProvider(stageName: String) {
        // The second callback moves to the stage "next", the terms callback opens the selected
        // offer's URL, and onOfferVisible keeps the selection in sync.
        val offersDataProvider = OffersDataProvider(
            this,
            stageName,
            { },
            { navigateToStage("next") },
            null,
            { openTerms() },
            ::onOfferVisible,
            acceptTextData,
            offerAcceptedData
        )
        dataProvider = offersDataProvider

        // Customer data is applied only when the extra is present.
        intent.getStringExtra("customer_data")?.let { jsonString ->
            dataProvider.applyCustomerData(JSONObject(jsonString))
        }
    }

    companion object {}

    /**
     * Called by the provider and after each offers update; a null offer clears the selection and
     * sets both the title and the required flag to null.
     */
    private fun onOfferVisible(onboardingOffer: OnboardingOffer?) {
        _viewModel.selectedOffer = onboardingOffer
        acceptTextData.value = SBSTextStyler(
            true,
            "i_accept_the",
            onboardingOffer?.termsAndConditionTitle
        )
        offerAcceptedData.value = onboardingOffer?.termsAndConditionRequired
    }

    private fun openTerms() {
        try {
            // Returns silently when nothing is selected or the offer has no URL; the catch covers
            // devices with no app for ACTION_VIEW.
            val url = _viewModel.selectedOffer?.termsAndConditionUrl ?: return
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            SBSLogger.logException("SBSOnboardingOffers", "openTermsAndCondition", e)
        }
    }

    override fun getChildLayoutParams(view: View): LinearLayout.LayoutParams? {
        // The carousel fills its parent in both directions; null is returned for every other view.
        if (view is SBSCarouselView) {
            return LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        return null
    }

    /**
     * Re-titles the screen, then submits the provider's collected values through the base view
     * model, if one is present.
     */
    override fun refreshStage() {
        setStageTitle(_viewModel.currentStageName)
        getBaseViewModel()?.submitStage(
            dataProvider.collectFormValues()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order is required: bind's observer casts dataProvider and start receives it, so it
        // must be assigned first.
        setDataProvider(_viewModel.currentStageName)
        bind(_viewModel)
        _viewModel.start(dataProvider, _viewModel.currentStageName, R.raw.onboarding_offers)
    }

    override fun createFragment(carouselItem: SBSCarouselView.SBSCarouselItem?): Fragment {
        val fragment = SBSOfferDetailFragment()
        val bundle = Bundle().apply {
            // image_url takes the item's subtitle, and additional_info falls back to "{}" when the
            // item or its JSON is null.
            putString("title", carouselItem?.getTitle())
            putString("image_url", carouselItem?.getSubtitle())
            putString("additional_info", carouselItem?.toJson()?.toString() ?: "{}")
            // This is null unless the payload is a String.
            putString("description", carouselItem?.getPayload() as? String?)
        }
        fragment.arguments = bundle
        return fragment
    }

    override fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        super.bind(toViewModel)
        // Each emission replaces the provider's offers and redraws them; an empty list ends in
        // onOfferVisible(null).
        _viewModel.offersLiveData.observe(this) {
            (dataProvider as OffersDataProvider).setOffers(it)
            (dataProvider as OffersDataProvider).refresh()
            onOfferVisible(it.firstOrNull())
        }
    }
}
