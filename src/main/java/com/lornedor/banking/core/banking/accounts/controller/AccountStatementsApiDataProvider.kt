/*
 * Adapts a nullable list of account statements to ApiMappingsDataProvider. Each statement becomes
 * a StatementMapper mapping, and getValue looks up a statement by its name to return its date
 * range.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountStatement
import com.lornedor.banking.core.banking.accounts.mapper.StatementMapper
import com.lornedor.banking.core.banking.attributesprovider.controller.ApiMappingsDataProvider
import com.lornedor.foundation.common.entity.SBSFoundationDate

class AccountStatementsApiDataProvider(private val dataList: List<AccountStatement>?, private val account: Account?) : ApiMappingsDataProvider {
    override fun getDataKey(): String? {
        return null
    }

    /**
     * A null list yields an empty list of mappings.
     */
    override fun getMappings() = dataList.orEmpty().map { statement ->
        StatementMapper.toMapping(statement, null)
    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * Uses the first statement whose name equals the key. The result is an empty string when no
     * statement matches or either date is missing. Otherwise both dates are converted from
     * yyyy-MM-dd to dd/MM/yyyy and joined as "start - end".
     */
    override fun getValue(key: String): String? =
            dataList?.find {
                it.name == key
            }?.let {
                if (it.startDate != null && it.endDate != null ) { SBSFoundationDate("yyyy-MM-dd").convertToFormat(it.startDate, "dd/MM/yyyy") + " - " + SBSFoundationDate("yyyy-MM-dd").convertToFormat(it.endDate, "dd/MM/yyyy") } else ""
            } ?: ""

}
