/*
 * Builds a display mapping for one account statement from the caller's type and three entries
 * based on the statement's name.
 */
package com.lornedor.banking.core.banking.accounts.mapper

import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountStatement
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType

object StatementMapper {
    /**
     * A null statement name becomes an empty string in both name entries, formattedText reaches
     * only the translation entry, and the action entry always carries chevron_right.
     */
    fun toMapping(statement: AccountStatement, type: String?, formattedText: String = "") =
        SBSMapping(
            type, mutableListOf(
                KeyValue(ValueType.TRANSLATION, statement.name.orEmpty(), formattedText = formattedText),
                KeyValue(ValueType.API_FIELD, statement.name.orEmpty()),
                KeyValue(ValueType.ACTION, "chevron_right")
            )
        )
}
