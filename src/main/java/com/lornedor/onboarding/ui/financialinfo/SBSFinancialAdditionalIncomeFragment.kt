/*
 * Builds the additional income screen with startScreen and a raw layout resource, then reacts to
 * its actions. On "continue" or "skip" with the provider's toggle on and form values collected, it
 * prefills date fields, stores the values as additional income JSON and navigates onward. Any
 * other "continue" or "skip" is handed to the activity's onNextPressed.
 */
package com.lornedor.onboarding.ui.financialinfo

import android.os.Bundle
import android.view.View
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.FinancialInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import com.lornedor.onboarding.utils.findNavControllerSafely

/**
 * Additional Income screen.
 */
class SBSFinancialAdditionalIncomeFragment : SBSOnboardingBaseFragment() {

    /**
     * Resolved once from the host activity; null when that activity or its provider has another
     * type, which turns every provider call into a no-op.
     */
    private val dataProvider by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)
            ?.multiScreenDataProvider as? FinancialInfoDataProvider
    }
    private val viewModel by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)
            ?.multiScreenViewModel as? SBSOnboardingFinancialInfoViewModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Field models are cleared before startScreen is called, so the call always begins from an
        // empty set.
        dataProvider?.clearFieldModels()
        startScreen("FinancialInfo", R.raw.onboarding_financial_additional_income)
        updateScreenName("financial_${SBSFinancialScreenType.INCOME}")
    }

    override fun onAction(actionName: String, extra: Any?) {
        dataProvider?.setAction(actionName)

        // Both "continue" and "skip" count as moving on; any other action only reaches setAction.
        val isContinueAction = actionName == "continue" || actionName == "skip"

        // toggle state from data provider
        val toggleEnabled = dataProvider?.toggleState
            ?.second ?: false

        val formJson = dataProvider?.collectFormValues()

        // Example: "skip" with the toggle off takes the onNextPressed branch even when formJson is
        // non-null.
        if (isContinueAction && toggleEnabled && formJson != null) {
            updateScreenName("financial_${SBSFinancialScreenType.INCOME}")

            dataProvider?.let { provider ->
                provider.prefillDateFields(
                        formJson,
                        viewModel?.getCustomFields()
                )
                provider.updateAdditionalIncomeJson(formJson)
            }

            view?.findNavControllerSafely()?.navigate(
                    SBSFinancialAdditionalIncomeFragmentDirections.toNextScreen()
            )
        } else if (isContinueAction) {
            (activity as? SBSOnboardingBaseActivity)?.onNextPressed()
        }
    }
}
