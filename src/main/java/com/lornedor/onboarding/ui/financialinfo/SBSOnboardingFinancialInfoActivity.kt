/*
 * Hosts the onboarding financial-info sub-screens and drives them through a view model that is
 * built from the onboarding service-locator use cases. It installs a FinancialInfoDataProvider
 * whose two callbacks send actions back into onActionSelected and show or hide tagged views. When
 * the current fragment is a SBSFinancialLiabilityFragment, renderScreen builds that screen itself:
 * it creates the element views, tags buttons and spacers, and groups them into a vertical layout
 * that is attached to the fragment. Spacers registered in designViews are the views that later
 * visibility toggles can reach. Every other fragment falls back to the base activity's rendering.
 */
package com.lornedor.onboarding.ui.financialinfo

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.viewModels
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory.SBSSpaceSize
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.FinancialInfoDataProvider
import com.lornedor.onboarding.lowcode.OnboardingViewModelFactory
import com.lornedor.onboarding.lowcode.getAction
import com.lornedor.onboarding.lowcode.getAttribute
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.common.IOnboardingFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import org.json.JSONObject

class SBSOnboardingFinancialInfoActivity : SBSOnboardingMultiScreenBaseActivity() {

    /**
     * The factory lambda runs only when viewModel is first read. Each use case is taken from a
     * newly constructed SBSOnboardingServiceLocator over the application context.
     */
    private val viewModelLazy = viewModels<SBSOnboardingFinancialInfoViewModel> {
        val accessTokenUseCase = SBSOnboardingServiceLocator(applicationContext).getAccessToken()
        val getUserInfoUseCase = SBSOnboardingServiceLocator(applicationContext).getUserInfo()
        val activeWorkflowsUseCase = SBSOnboardingServiceLocator(applicationContext).getActiveWorkflows()
        val workflowDetailsUseCase = SBSOnboardingServiceLocator(applicationContext).getWorkflowDetails()
        val onboardingScreenQueryUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingScreenViewDTO()
        val createCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).createCustomer()
        val checkEligibilityCriteriaUseCase = SBSOnboardingServiceLocator(applicationContext).checkEligibilityCriteria()
        val getOnboardingStageFormUseCase = SBSOnboardingServiceLocator(applicationContext).getOnboardingStageForm()
        val fetchCustomFieldsUseCase = SBSOnboardingServiceLocator(applicationContext).fetchCustomFields()
        val getStageConfigUseCase = SBSOnboardingServiceLocator(applicationContext).getStageConfig()
        val getCustomerUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomer()
        val getCustomerStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).getCustomerStageData()
        val submitStageDataUseCase = SBSOnboardingServiceLocator(applicationContext).submitStageData()
        val cancelStageUseCase = SBSOnboardingServiceLocator(applicationContext).cancelStage()

        SBSOnboardingFinancialInfoViewModelFactory(
            accessTokenUseCase, getUserInfoUseCase, activeWorkflowsUseCase, workflowDetailsUseCase,
            onboardingScreenQueryUseCase, createCustomerUseCase, checkEligibilityCriteriaUseCase,
            getOnboardingStageFormUseCase, fetchCustomFieldsUseCase, getStageConfigUseCase,
            getCustomerUseCase, getCustomerStageDataUseCase,
            submitStageDataUseCase, cancelStageUseCase
        )
    }

    private val viewModel: SBSOnboardingFinancialInfoViewModel
        get() = viewModelLazy.value

    override val layoutResId: Int
        get() = R.layout.onboarding_activity_financial_info

    /**
     * Empties the list that setTaggedViewsVisibility searches, so later toggles reach only spacers
     * registered after this call.
     */
    fun clearDesignViews() {
        designViews.clear()
    }

    /**
     * The action callback ignores identifiers that are not Strings. The visibility callback
     * forwards the recipient ids and the visible flag to setTaggedViewsVisibility.
     */
    override fun setDataProvider(stageName: String) {
        updateDataProvider(
            FinancialInfoDataProvider(
                this,
                stageName,
                { identifier ->
                    (identifier as? String)?.let { onActionSelected(it) }
                }
            ) { recipientId, visibleIdentification ->
                setTaggedViewsVisibility(recipientId, visibleIdentification)
            }
        )

        // Without the "customer_data" extra, no customer data is applied. A value that is not
        // valid JSON makes the JSONObject constructor throw a JSONException.
        val customerDataString = intent.getStringExtra("customer_data")
        if (customerDataString != null) {
            val customerJson = JSONObject(customerDataString)
            dataProvider.applyCustomerData(customerJson)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The data provider must exist before start runs, because start receives it. That is why
        // setDataProvider comes before bindViewModel and start.
        header = findViewById<SBSHeader>(R.id.r)
        setDataProvider(viewModel.currentStageName)
        bindViewModel(viewModel)
        viewModel.start(dataProvider, viewModel.currentStageName, -1)
    }

    override fun onActionSelected(identifier: String) {
        // "continue", "skip", and ids that start with "add_another_liability" or
        // "remove_liability" (for example "remove_liability_2") go to the current fragment. If
        // there is no fragment, nothing happens. All other ids go to the base class.
        when (identifier) {
            "continue",
            "skip"                    -> fragment?.onAction(identifier)
            else                      -> {
                when {
                    identifier.startsWith("add_another_liability") -> fragment?.onAction(identifier)
                    identifier.startsWith("remove_liability")      -> fragment?.onAction(identifier)
                    else -> super.onActionSelected(identifier)
                }
            }
        }
    }

    override fun applyCustomerFieldData() {
        // With no provider, nothing is applied. The form is filled from additionalIncomeJson only
        // when the provider is a FinancialInfoDataProvider and that value is non-null. Otherwise
        // the base behaviour runs.
        val provider = getDataProviderOrNull() ?: return

        val additionalIncomeJson = (provider as? FinancialInfoDataProvider)?.additionalIncomeJson
        if (additionalIncomeJson != null) {
            provider.setFormValues(additionalIncomeJson)
        } else {
            super.applyCustomerFieldData()
        }
    }

    override fun applyAttributes(attributes: HashMap<String, Any?>) {
        // The attributes are converted to JSON once and reused. Custom fields are applied under a
        // key chosen by fragment type. The form values are then set from the same JSON whatever
        // the fragment is.
        val attributesJson = JSONObject(attributes)

        if (fragment is SBSFinancialAdditionalIncomeFragment) {
            applyCustomFields(attributes, attributesJson, "income_group")
        }

        if (fragment is SBSFinancialLiabilityFragment) {
            applyCustomFields(attributes, attributesJson, "liabilities")
        }

        getDataProviderOrNull()?.setFormValues(attributesJson)
    }

    /**
     * Holds spacers tagged with an element attribute. Filled by addPageElement and searched by tag
     * in setTaggedViewsVisibility.
     */
    private val designViews: MutableList<View> = mutableListOf()

    private fun setTaggedViewsVisibility(identifier: List<String>, visibleIdentification: Boolean) {
        val fragment = fragment

        // Acts only while the liability fragment is shown. A view matches when its String tag
        // equals one of the identifiers, so views with non-String tags and an empty identifier
        // list change nothing.
        if (fragment is SBSFinancialLiabilityFragment) {
            designViews.filter { view ->
                identifier.any { element ->
                    element == (view.tag as? String)
                }
            }.forEach { view ->
                view.visibility = if (visibleIdentification) View.VISIBLE else View.GONE
            }
        }
    }

    private fun tagButton(view: View, index: Int, contents: List<SBSDesignElementDTO>, action: () -> Boolean) {
        if (view is SBSButton) {
            // The tag is set only on SBSButton views, and only when the predicate holds.
            // renderScreen passes a predicate that checks the created views and the contents have
            // the same count, which keeps contents[index] aligned with the view.
            if (action()) {
                view.tag = contents[index].getAction()
            }
        }
    }

    private fun addLiabilityGroup(
        view: SBSFinancialLiabilityFragment,
        contentLayout: ViewGroup,
        divider: SBSDivider?
    ) {
        // Both tags come from the current liability index. For index 2 they are
        // "liability_group_2" and "divider_2". The divider is added last, after the trailing tiny
        // space.
        contentLayout.tag = "liability_group_${viewModel.liabilityIndex}"

        divider?.let {
            it.setDividerHeight(it.context.resources.getDimensionPixelSize(com.lornedor.foundation.R.dimen.b))
            it.setDividerColor(SBSColorMapper.getColor("black.black100"))
            it.tag = "divider_${viewModel.liabilityIndex}"
            contentLayout.addView(it)
        }
        // A small spacer is placed before the group at the bottom of the fragment.
        view.setupBottomView(createSpace(this, SBSSpaceSize.SMALLER))
        view.setupBottomView(contentLayout)
    }

    private fun createContentLayout(): ViewGroup {
        val result = LinearLayout(this)
        result.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        result.orientation = LinearLayout.VERTICAL
        return result
    }

    private fun addPageElement(index: Int, screenContentView: SBSScreenViewDTO, view: View, contentLayout: ViewGroup) {
        // A text view is followed only by a tiny spacer. Any other view gets a medium spacer.
        if (view is SBSTextView) {
            val newView = createSpace(this, SBSSpaceSize.TINY)
            contentLayout.addView(newView)
            return
        }

        val space = createSpace(this, SBSSpaceSize.MEDIUM)
        // The spacer of a non-button element takes that element's attribute as its tag and is
        // registered, so hiding the attribute also removes its gap.
        if (view !is SBSButton) {
            space.tag = screenContentView.contents[index].getAttribute()
            designViews.add(space)
        }

        contentLayout.addView(space)
    }

    private fun addOrRouteElement(index: Int, screenContentView: SBSScreenViewDTO, fragment: SBSFinancialLiabilityFragment, view: View, contentLayout: ViewGroup) {
        val builtId = screenContentView.contents[index].identifier
        // The outstanding-loan element goes into the fragment's list container, not the group. Its
        // spacer from addPageElement still goes into contentLayout.
        if (builtId == "liability-outstanding-loan") {
            fragment.addToListContainer(view)
        } else {
            contentLayout.addView(view)
        }
    }

    override fun renderScreen(screenContentView: SBSScreenViewDTO) {
        val fragment = fragment as? SBSFinancialLiabilityFragment
        if (fragment != null) {
            val viewModelFactory = OnboardingViewModelFactory(this, getDataProvider())
            this.viewModelFactory = viewModelFactory

            val contentLayout = createContentLayout()

            var divider: SBSDivider? = null

            // Dividers are not added inside the loop. Only the last divider found is kept, and
            // addLiabilityGroup appends it to the group.
            val createdViews = viewModelFactory.createViews(screenContentView.contents)
            createdViews.forEachIndexed { index, view ->
                if (view is SBSDivider) {
                    divider = view
                } else {
                    tagButton(view, index, screenContentView.contents) {
                        createdViews.size == screenContentView.contents.size
                    }
                    addOrRouteElement(index, screenContentView, fragment, view, contentLayout)
                    addPageElement(index, screenContentView, view, contentLayout)
                }
            }

            contentLayout.addView(createSpace(this, SBSSpaceSize.TINY))
            addLiabilityGroup(fragment, contentLayout, divider)

            // Records the index used for this group's tags as the last liability index.
            viewModel.postLastLiabilityIndex(viewModel.liabilityIndex)

            // Bottom elements are rendered only while the fragment's view is alive. onScreenLeave
            // is called in either case.
            if (!fragment.isViewDestroyed()) {
                renderBottomElements(screenContentView.bottomElements)
            }
            fragment.onScreenLeave()
        } else {
            super.renderScreen(screenContentView)
        }
    }

    // The current stage itself is redirected to its financial sub-screen stage
    override fun navigateToStage(stageName: String) {
        // A request for the current stage goes to "financial_" plus the stage field key instead.
        // For a key "income" that is "financial_income". Any other stage goes to the base class.
        if (stageName == viewModel.currentStageName) {
            navigateToStage("financial_${viewModel.getStageFieldKey()}")
        } else {
            super.navigateToStage(stageName)
        }
    }

    override fun trackEvent(screenName: String) {
        // Skips tracking only for the screen name made of the process type, "_", and the current
        // stage name. For example, "retail" with stage "financial" gives "retail_financial".
        if (screenName != Onboarding.processType + "_${viewModel.currentStageName}") {
            super.trackEvent(screenName)
        }
    }
}
