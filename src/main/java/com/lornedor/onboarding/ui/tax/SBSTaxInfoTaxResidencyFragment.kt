/*
 * Runs one tax-residency form screen that can repeat for up to three residencies, keeping its
 * state in the activity's TaxInfoDataProvider. On continue, submitForm stores the form values in
 * the slot chosen by residencyIndex. It then either tells the activity to go next or, for a non-US
 * resident with index below 2, asks whether to declare another residency. Accepting increments
 * residencyIndex and navigates to this same screen again, so state carries across fragment
 * instances only through the provider.
 */
package com.lornedor.onboarding.ui.tax

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.navArgs
import com.lornedor.foundation.uicomponents.view.extensions.applyButtonLocator
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.lowcode.TaxInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import com.lornedor.onboarding.utils.findNavControllerSafely

class SBSTaxInfoTaxResidencyFragment : SBSOnboardingBaseFragment() {

    private val navArgs by navArgs<SBSTaxInfoTaxResidencyFragmentArgs>()

    /**
     * Resolved once on first use; null when the activity is not a multi-screen activity or its
     * provider is not a TaxInfoDataProvider, and then every provider call here does nothing.
     */
    private val dataProvider by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenDataProvider as? TaxInfoDataProvider
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing comes before startScreen, so the screen is built from a cleared provider rather
        // than the previous pass's fields.
        dataProvider?.clearFieldModels()
        startScreen("tax_info_tax_residency", R.raw.tax_info_tax_residency)
        updateScreenName("tax_residency")
    }

    override fun onAction(actionName: String, extra: Any?) {
        when (actionName) {
            "continue" -> submitForm()
        }
    }

    override fun onScreenLeave() {
        super.onScreenLeave()
        if (dataProvider?.tinRequired == true) {
            dataProvider?.updateTinFields(false)
        }
        // countries that may not be picked again for this residency
        val excludedOptions = mutableListOf("US")
        // add first residency country
        if (dataProvider?.residencyIndex ?: 0 > 0) {
            dataProvider?.firstTaxResidency?.let { excludedOptions.add(it.countryCode) }
        }
        if (dataProvider?.residencyIndex ?: 0 > 1) {
            dataProvider?.secondTaxResidency?.let { excludedOptions.add(it.countryCode) }
        }

        dataProvider?.setFieldExcludedOptions("country", excludedOptions)
    }

    private fun submitForm() {
        val dataProvider = dataProvider ?: return
        val data = dataProvider.collectFormValues()
        // A null result stores nothing and triggers no navigation.
        if (data != null) {
            this.dataProvider?.clearFieldModels()
            // An index outside 0..2 stores nothing, yet still reaches the dialog-or-next decision
            // below.
            when (this.dataProvider?.residencyIndex) {
                0 -> {
                    this.dataProvider?.loadFirstTaxResidency(data)
                }

                1 -> {
                    this.dataProvider?.loadSecondTaxResidency(data)
                }

                2 -> {
                    this.dataProvider?.loadThirdTaxResidency(data)
                }
            }

            // Trace: index 0 with a non-US resident shows the dual-residency question. Index 2, a
            // US resident or a null usResident goes straight to next.
            if (this.dataProvider?.usResident == false && this.dataProvider?.residencyIndex ?: 0 < 2) {
                showTaxResidencyDialog()
            } else {
                (activity as? SBSOnboardingBaseActivity)?.onActionSelected("next")
            }
        }
    }

    private fun proceedToTaxResidency() {
        updateScreenName("tax_residency")
        // The increment happens before navigating, so the new instance stores into the following
        // slot.
        dataProvider?.residencyIndex = (dataProvider?.residencyIndex ?: 0) + 1
        // Reopens this same destination, passing tax_info_tax_residency as from_screen.
        view?.findNavControllerSafely()?.navigate(
            SBSTaxInfoTaxResidencyFragmentDirections.actionSelf(
                "tax_info_tax_residency"
            )
        )
    }

    private fun showTaxResidencyDialog() {
        // Without a context, neither the dialog nor the next action happens.
        val builder = context?.let { AlertDialog.Builder(it) } ?: return
        builder.setTitle(
            if (dataProvider?.residencyIndex == 0) {
                OnboardingTranslationHelper.getLocalizedText("declare_dual_tax_residency")
            } else {
                OnboardingTranslationHelper.getLocalizedText("declare_third_tax_residency")
            }
        )
        builder.setMessage(
            if (dataProvider?.residencyIndex == 0) {
                OnboardingTranslationHelper.getLocalizedText("declare_dual_tax_residency_description")
            } else {
                OnboardingTranslationHelper.getLocalizedText("declare_third_tax_residency_description")
            }
        )
        builder.setPositiveButton(
            OnboardingTranslationHelper.getLocalizedText("yes")
        ) { dialog, _ ->
            proceedToTaxResidency()
            dialog.dismiss()
        }

        builder.setNegativeButton(
            OnboardingTranslationHelper.getLocalizedText("no")
        ) { dialog, _ ->
            (activity as? SBSOnboardingBaseActivity)?.onActionSelected("next")
            dialog.dismiss()
        }

        // Locators go on both buttons of the dialog that show returns.
        builder.show()?.let {
            it.applyButtonLocator(AlertDialog.BUTTON_POSITIVE)
            it.applyButtonLocator(AlertDialog.BUTTON_NEGATIVE)
        }
    }
}
