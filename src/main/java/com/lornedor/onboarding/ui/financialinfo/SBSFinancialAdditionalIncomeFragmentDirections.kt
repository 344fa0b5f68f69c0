/*
 * Supplies the forward navigation from the additional income screen as an argument-free action on
 * one destination id.
 */
package com.lornedor.onboarding.ui.financialinfo

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lornedor.onboarding.R

class SBSFinancialAdditionalIncomeFragmentDirections {
    companion object {

        fun toNextScreen(): NavDirections = ActionOnlyNavDirections(
            R.id.h
        )
    }
}
