/*
 * Backs the home accounts screen with an action callback, an account-list event provider and
 * info-panel text, switching the KYC reminder panel to an expiry-specific key. Every branch
 * localizes through BankingLowcodeHelper.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.common.eventprovider.FlowEventProvider
import com.lornedor.foundation.data.network.entity.customer.CustomerKycStatusDto
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.InfoPanelDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class HomeAccountsDataProvider(
    override val action: (Any?) -> Any?,
    private val kycAttributes: CustomerKycStatusDto.Data.Attributes?,
    accountListEventFlow: FlowEventProvider = FlowEventProvider()
) : ScreenDataProvider, AccountListDataProvider, ActionScreenDataProvider,
    InfoPanelDataProvider {
    /**
     * Defaults to a fresh FlowEventProvider per instance; pass one in to share it.
     */
    override val eventProvider: FlowEventProvider = accountListEventFlow

    override fun getInfoText(infoText:String, identifier:String?): String {
        var textKey : String
        // equals on the nullable identifier yields false for null, so a null identifier takes the
        // plain path.
        if(identifier.equals("kyc-reminder-warning-panel")) {
            kycAttributes?.expirationDays?.let { it ->
                textKey = it.toString()
                // Example: expirationDays 0 picks the today-expiry key, 1 the one-day key, 5 keeps
                // infoText; the day count goes along as the second argument.
                return BankingLowcodeHelper.localizeText(
                    when (it.toString()) {
                        "0" -> "kyc_reminder_title_text_with_today_expiry"
                        "1" -> "kyc_reminder_title_text_with_oneday_expiry"
                        else -> infoText
                    }, textKey
                )
            } ?: run {
                // Without KYC attributes or expirationDays, infoText is localized alone.
                return BankingLowcodeHelper.localizeText(infoText)
            }
        } else {
            return BankingLowcodeHelper.localizeText(infoText)
        }

    }
}
