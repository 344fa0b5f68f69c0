package com.lornedor.onboarding.ui.tax

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.lornedor.foundation.uicomponents.view.extensions.applyButtonLocator
import com.lornedor.onboarding.R
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.lowcode.TaxInfoDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseActivity
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseFragment
import com.lornedor.onboarding.ui.common.SBSOnboardingMultiScreenBaseActivity
import com.lornedor.onboarding.utils.findNavControllerSafely

class SBSTaxInfoFatcaFragment : SBSOnboardingBaseFragment() {

    /**
     * Resolved on first access and cached even when null. If the activity is not a multi-screen
     * activity or its provider is not a TaxInfoDataProvider, every provider call in this fragment
     * does nothing.
     */
    private val taxInfoDataProvider by lazy {
        (activity as? SBSOnboardingMultiScreenBaseActivity)?.multiScreenDataProvider
                as? TaxInfoDataProvider
    }

    private fun getTaxInfoDataProvider() = taxInfoDataProvider

    private fun showTaxResidencyDialog(isUSResident: Boolean) {
        context?.let {
            val builder: AlertDialog.Builder = AlertDialog.Builder(it)
            val translations = OnboardingTranslationHelper
            // A US resident gets the dual-residency wording. Anyone else gets the plain
            // tax-residency wording.
            builder.setTitle(if (isUSResident) translations.getLocalizedText("declare_dual_tax_residency") else translations.getLocalizedText("declare_tax_residency"))
                .setMessage(if (isUSResident) translations.getLocalizedText("declare_dual_tax_residency_description") else translations.getLocalizedText("declare_tax_residency"))
                .setPositiveButton(translations.getLocalizedText("yes")) { dialog, which -> onYesClicked(this, dialog, which) }
                .setNegativeButton(translations.getLocalizedText("no")) { dialog, which -> onNoClicked(this, dialog, which)
                }
            // The dialog buttons exist only after show(), so the locators are applied after it.
            val alertDialog = builder.show()
            alertDialog?.let { dialog ->
                dialog.applyButtonLocator(AlertDialog.BUTTON_POSITIVE)
                dialog.applyButtonLocator(AlertDialog.BUTTON_NEGATIVE)
            }

        }


    }

    /**
     * Declining skips the residency screen and moves on to the next stage.
     */
    private fun onNoClicked(
        sbsTaxInfoFragment: SBSTaxInfoFatcaFragment,
        dialog: DialogInterface,
        i: Int
    ) {
        (sbsTaxInfoFragment.activity as? SBSOnboardingBaseActivity)?.onActionSelected("next")
        dialog.dismiss()
    }

    private fun onYesClicked(
        sbsTaxInfoFragment: SBSTaxInfoFatcaFragment,
        dialog: DialogInterface,
        i: Int
    ) {
        sbsTaxInfoFragment.navigateToTaxResidency()
        dialog.dismiss()
    }

    /**
     * The residency index is reset to 0 before navigating, so the residency screen sees the reset
     * value.
     */
    private fun navigateToTaxResidency() {
        updateScreenName("fatca")
        getTaxInfoDataProvider()?.residencyIndex = 0
        view?.findNavControllerSafely()?.navigate(SBSTaxInfoFatcaFragmentDirections.toTaxResidency("tax_info"))
    }

    private fun handleContinue() {

        // Nothing happens when there is no provider or no form data.
        getTaxInfoDataProvider()?.let { taxInfoDataProvider ->
            taxInfoDataProvider.collectFormValues()?.let { formInputModel ->
                getTaxInfoDataProvider()?.loadUsTaxResidency(formInputModel)
                // Load the US residency from the current form first, so getUsResident() below
                // reflects this submission.
                if (getTaxInfoDataProvider()?.customFieldsRequired == true) {
                    // This is true only when custom fields are enabled and the user is not a US
                    // resident. That case goes straight to the residency screen, and every other
                    // case asks first.
                    val flagUSResidentFalse =
                        (getTaxInfoDataProvider()?.customFieldsEnabled ?: false) && (getTaxInfoDataProvider()?.usResident != true)
                    if (flagUSResidentFalse) {
                        navigateToTaxResidency()
                    } else {
                        showTaxResidencyDialog(getTaxInfoDataProvider()?.usResident ?: false)
                    }

                } else {
                    (activity as? SBSOnboardingBaseActivity)?.onActionSelected("next")
                }
            }
        }
    }

    override fun onScreenLeave() {
        super.onScreenLeave()
        // Leaving this screen always clears the US-resident flag.
        getTaxInfoDataProvider()?.onUsResidentChanged(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Old field models are cleared before the form loads, so they do not mix with the new
        // ones.
        getTaxInfoDataProvider()?.clearFieldModels()
        startScreen("tax_info", R.raw.onboarding_tax_info_fatca)
        updateScreenName("fatca")
    }

    override fun onAction(actionName: String, actionData: Any?) {
        // Only "continue" is handled, and all other actions are ignored.
        when (actionName) {
            "continue" -> {
                handleContinue()
            }
        }
    }


}
