/*
 * Builds row details for a list of letter of credit statements, one RowDetail per statement, each
 * with a footer resolved from the first field of the first mapping. Resolution goes through a
 * DataProvider built with this object, while currentStatement points at the statement currently
 * being built. Paging, header actions, taps and LiveData updates are delegated to the lambdas
 * passed into the constructor.
 */
package com.lornedor.banking.core.banking.letterofcredit.controller

import androidx.lifecycle.LiveData
import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditStatements
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class LetterOfCreditStatementDataProvider(
    private val data: List<LetterOfCreditStatements>?,
    private val onRowTapped: (Any?, Any?) -> Any?,
    private val loadData: (Any?) -> Any?,
    private val isDataLoading: (() -> Any?)?,
    private val addDataToAdapter: LiveData<Any?>?
) : RowDetailDataProvider, ObjectDataProvider {
    /**
     * Shared mutable state that is valid only during buildRowDetails; it keeps the last statement
     * afterwards, so overlapping builds would resolve values against the wrong statement.
     */
    private var currentStatement: LetterOfCreditStatements? = null

    override val isRowDetailEnabled: Boolean
        get() = true

    private fun buildRowDetails(data: List<LetterOfCreditStatements>?, mappings: List<SBSMapping>?): ArrayList<RowDetail> {
        val mutableList = mutableListOf<RowDetail>()
        val dataProvider = DataProvider(LowCodeController.PACKAGE.BANKING ,this)
        // A null data list yields an empty result. currentStatement must be set before
        // resolveValue is called, or the footer would come from the previous statement.
        data?.forEach { statement ->
            // getValue() resolves the mapped field against the statement being built
            currentStatement = statement
            val item = RowDetail()
            item.footer = dataProvider.resolveValue(mappings?.getOrNull(0)?.fields?.getOrNull(0))
            mutableList.add(item)
        }
        return ArrayList(mutableList)
    }

    override fun createRowDetails(mappings: List<SBSMapping>): java.util.ArrayList<RowDetail> {
        return buildRowDetails(data, mappings)
    }

    fun getRowDetails(data: List<LetterOfCreditStatements>, mappings: List<SBSMapping>?): ArrayList<RowDetail> {
        return buildRowDetails(data, mappings)
    }

    /**
     * Always reports more pages, so the list never stops asking for more on its own.
     */
    override fun hasMorePages(): Boolean {
        return true
    }

    override val rowDetailHeaderAction: ((Map<String, Any>?) -> Unit)?
        get() = { loadData(it) }

    @Suppress("UNCHECKED_CAST")
    override val rowDetailLiveData: LiveData<ArrayList<RowDetail>>?
        get() = addDataToAdapter as LiveData<ArrayList<RowDetail>>?

    override fun getLoadMoreAction(): (() -> Unit)? =
        isDataLoading?.let { loading -> { loading() } }

    override val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = { row, position -> onRowTapped(row, position) }

    /**
     * Only "statement.name" is resolved, to the current statement's name. A missing name or any
     * other key returns an empty string, never null.
     */
    override fun getValue(key: String): String? {
        val value: String?
        when (key) {
            "statement.name" -> value = currentStatement?.name ?: ""
            else -> value = ""
        }
        return value
    }
}
