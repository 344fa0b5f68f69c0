package com.lornedor.banking

import android.content.Context
import com.lornedor.banking.application.configuration.ExternalConfig
import com.lornedor.banking.application.configuration.ExternalConfiguration
import com.lornedor.banking.core.common.di.SBSDailyBankingModule
import com.lornedor.foundation.common.utils.json.JSONResourceReader
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController

/**
 * Entry point of the banking package. The application calls initialize once, after the
 * foundation has started Koin, and then registers its external configurations.
 */
object Banking {

    /**
     * Loads the banking Koin module into the running Koin instance and the banking low-code
     * fallback strings. Calling it twice declares every banking definition again.
     */
    fun initialize(context: Context) {
        SBSDailyBankingModule.register()
        loadLowCodeResources(context)
    }

    fun loadLowCodeResources(context: Context) {
        LocalizationUtils.setFallbackStrings(
            LowCodeController.PACKAGE.BANKING,
            JSONResourceReader(context.resources, R.raw.banking_strings).jsonObject
        )
    }

    /**
     * Hands the branch locator configuration to ExternalConfiguration, where the branch screens
     * look it up. Only the first one registered is used.
     */
    fun registerBranchLocator(branchLocator: ExternalConfig.BranchLocator) {
        ExternalConfiguration.addConfiguration(branchLocator)
    }
}
