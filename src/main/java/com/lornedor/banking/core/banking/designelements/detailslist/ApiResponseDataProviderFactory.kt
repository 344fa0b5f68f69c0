/*
 * Chooses the details-list data provider for a stage key: only "confirmation_stage" gets a
 * BankingDetailsApiDataProvider over the stored attributes, account and currency, and any other
 * key yields null.
 */
package com.lornedor.banking.core.banking.designelements.detailslist

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class ApiResponseDataProviderFactory(private val dataList : ArrayList<Attributes>, private val account: Account? = null, private val currency : String? = null) {

    fun createDataProvider(stageKey : String) : ObjectDataProvider? = when(stageKey) {
        "confirmation_stage" -> BankingDetailsApiDataProvider(dataList, account, currency)
        else -> null
    }


}
