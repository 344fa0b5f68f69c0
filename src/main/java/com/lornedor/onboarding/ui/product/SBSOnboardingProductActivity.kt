/*
 * Shows a product preview step of onboarding and starts its form. The view model is built lazily
 * from service-locator dependencies. onCreate binds it, sets the language and requests the stage
 * config. When product data arrives, bindProductPreview installs a preview data provider with the
 * terms checkbox and a "next" action. The view model then starts a form whose raw resource depends
 * on the product type. Bottom elements are rebuilt from DTOs on each render, and bottom padding
 * ignores its arguments.
 */
package com.lornedor.onboarding.ui.product

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.view.stickybutton.SBSTextStyler
import com.lornedor.onboarding.lowcode.ProductPreviewDataProvider
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import org.json.JSONObject
import java.util.Locale

/**
 * Onboarding product screen.
 * */
class SBSOnboardingProductActivity: SBSOnboardingBaseActivity(){
    /**
     * Clears the bottom layout first, so repeated renders replace the views instead of stacking
     * them; a null list leaves it empty.
     */
    override fun renderBottomElements(bottomElements: List<SBSDesignElementDTO>?) {
        bottomLayout?.removeAllViews()
        bottomElements?.let {
            val sbsDataList = viewModelFactory.createViews(it)
            sbsDataList.forEach { bottomView->
                addBottomView(bottomView)
            }
        }
        // Runs even when bottomElements is null, so the completion hook fires on every render.
        onBottomElementsRendered()
    }

    override fun setBottomLayoutPadding(
        leftPaddingDp: Int?,
        rightPaddingDp: Int?,
        bottomPaddingDp: Int?,
        topPaddingDp: Int?
    ) {
        // All four incoming values are discarded and null is passed for every side, whatever the
        // caller asks for.
        super.setBottomLayoutPadding(
            _leftPadding = null,
            _rightPadding = null,
            _bottomPadding = null,
            _topPadding = null
        )
    }

    /**
     * Tracks whether the selected product requires terms acceptance, and is handed to the data
     * provider as its listener.
     */
    private val previewTitle: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The factory lambda runs only on first access to viewModel, and each argument builds its own
     * SBSOnboardingServiceLocator instance.
     */
    private val viewModel by viewModels<SBSOnboardingProductViewModel> {
        SBSOnboardingProductViewModelFactory(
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
            SBSOnboardingServiceLocator(applicationContext).getProduct()
        )
    }

    override fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        super.bindViewModel(toViewModel)
        if (toViewModel is SBSOnboardingProductViewModel) {
            // The observer is tied to this activity's lifecycle, so it stops receiving product
            // updates once the activity is destroyed.
            toViewModel.getProductData().observe(this) { product ->
                if (product != null) {
                    // The preview provider is installed before start, so the provider is in place
                    // when the form begins.
                    bindProductPreview(viewModel.currentStageName)

                    // A type that maps to CARDS loads card_product_preview. Any other result,
                    // including no match, falls to the account preview.
                    if (SBSProductType.findByValue(product!!.type) == SBSProductType.CARDS) {
                        viewModel.start(
                            formManager(),
                            "card_product_preview",
                            com.lornedor.onboarding.R.raw.card_product_preview
                        )
                    } else {
                        viewModel.start(
                            formManager(),
                            "account_product_preview",
                            com.lornedor.onboarding.R.raw.account_product_preview
                        )
                    }
                } else {
                    // A null product triggers the error path, with both arguments null, instead of
                    // starting a form.
                    viewModel.showError(null, null)
                }
            }

        }
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW. If none exists, the exception is only
     * logged and the screen stays as it is.
     */
    private fun openLink(link: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SBSLogger.instance.logException(
                "SBSOnboardingProductActivity",
                "openCheckBoxLink",
                e
            )
        }
    }

    /**
     * Does nothing when no product is selected. Inside run, unqualified names such as
     * termsAndConditionsLink refer to the selected product.
     */
    fun bindProductPreview(stageName: String) {
        viewModel.getSelectedProduct()?.run {
            previewTitle.value = isTermsAndConditionRequired
            // The plain text is passed as given and combined with the product's terms title for
            // styling.
            val conditionsText: MutableLiveData<SBSTextStyler> = MutableLiveData(
                SBSTextStyler(
                    isTextStyle = true,
                    plainText = "i_accept_the",
                    styledData = termsAndConditionsTitle,
                )
            )
            // Tapping the checkbox text opens the terms link and the top button performs "next".
            // There is no bottom button, and the general action does nothing.
            updateDataProvider(
                ProductPreviewDataProvider(
                    _context = this@SBSOnboardingProductActivity,
                    _stageName = stageName,
                    action = { },
                    checkBoxTextAction = {
                        openLink(termsAndConditionsLink)
                    },
                    bottomButtonAction = null,
                    topButtonAction = {
                        performAction("next")
                    },
                    checkBoxTextStyler = conditionsText,
                    product = this,
                    termsAndConditionRequiredListener = previewTitle,
                )
            )

            // The customer data extra is optional. When present, it is parsed as a JSON object and
            // applied to the form manager after the provider is set.
            val receivedCustomerJson = intent.getStringExtra("customer_data")
            if (receivedCustomerJson != null) {
                val receivedCustomerObject = JSONObject(receivedCustomerJson)
                formManager().applyCustomerData(receivedCustomerObject)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding comes before the stage config request, so the product observer is registered
        // before loading begins.
        bindViewModel(viewModel)
        // The device language is set before the config request that follows.
        viewModel.language = Locale.getDefault().language
        viewModel.getStageConfig(viewModel.currentStageName)
    }
}
