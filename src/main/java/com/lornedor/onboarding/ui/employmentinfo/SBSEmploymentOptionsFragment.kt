/*
 * A fragment for the employment-type choice screen that forwards a picked option to one of three
 * navigation destinations, chosen by the option's title. Before it navigates, it hides the field
 * error and clears the field models held in the multi-screen data provider. When the screen is
 * left, it writes "salaried" into the provider's employment type.
 */
package com.lornedor.onboarding.ui.employmentinfo

import android.os.Bundle
import android.view.View
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.EmploymentInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import com.lornedor.onboarding.utils.findNavControllerSafely

class SBSEmploymentOptionsFragment : SBSOnboardingBaseFragment() {

    /**
     * The value written here is always "salaried", whatever option was picked. The host activity
     * must be a multi-screen activity holding an EmploymentInfoDataProvider, or the non-null cast
     * throws.
     */
    override fun onScreenLeave() {
        super.onScreenLeave()
        ((activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenDataProvider as EmploymentInfoDataProvider)
            .employmentTypeObserver.setValue("salaried")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startScreen("employment_type", R.raw.onboarding_employment_type)
        updateScreenName("employment_type")
    }

    override fun onAction(actionName: String, extra: Any?) {
        // Any non-null extra hides the employment_type error, even one that is not option data.
        extra?.let {
            (activity as SBSOnboardingBaseActivity).getDataProvider().getFieldModel("employment_type")?.hideError()
        }
        // This is null when extra is not option list data, and a null title falls to the else
        // branch.
        val data = extra as? OptionListModel.OptionListData
        ((activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenDataProvider as EmploymentInfoDataProvider)
            .clearFieldModels()
        try {
            // For example, the title "student" maps to R.id.d. A null or unknown title gives 0,
            // which matches no destination, so the NavController throws the
            // IllegalArgumentException caught below.
            view?.findNavControllerSafely()?.navigate(
                when (data?.getTitle()) {
                    "salaried" -> R.id.b
                    "self_employed" -> R.id.c
                    "student" -> R.id.d
                    else -> 0
                }
            )
        } catch (e: IllegalArgumentException) {
            SBSLogger.logException(
                "SBSEmploymentOptionsFragment,",
                "findNavControllerOrNull",
                e
            )
        }
    }
}
