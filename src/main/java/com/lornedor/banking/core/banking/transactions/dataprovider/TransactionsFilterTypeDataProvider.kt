/*
 * Supplies the transaction-type rows for the type filter. It builds one expanded row per entry in
 * transactionTypeSortedList, and selectedItems decides whether each row's marker shows. Rows reach
 * the view either through createRowDetails or through resultLiveData, which the caller fills.
 */
package com.lornedor.banking.core.banking.transactions.dataprovider

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

internal class TransactionsFilterTypeDataProvider(
    topButtonAction: (Any?) -> Unit,
    override val bottomButtonAction: ((Any?) -> Unit)?,
    onItemTapped: ((key: Any?, value: Any?) -> Unit)?,
    private val transactionTypeSortedList: List<String>?,
    private val selectedItems: List<String>?
) : RowDetailDataProvider,
    StickyButtonActionDataProvider {

    override val topButtonAction: (Any?) -> Unit = topButtonAction
    override val onItemTapped: ((key: Any?, value: Any?) -> Unit)? = onItemTapped

    /**
     * Typed as Any but exposed below as ArrayList<RowDetail>, so anything posted here must be that
     * list type, or it fails where it is read.
     */
    val resultLiveData = MutableLiveData<Any>()

    @Suppress("UNCHECKED_CAST")
    override val rowDetailLiveData: LiveData<ArrayList<RowDetail>>?
        get() = resultLiveData as LiveData<ArrayList<RowDetail>>

    /**
     * Builds the expanded rows with every selection marker hidden.
     */
    fun getUnselectedRowDetails(): ArrayList<RowDetail> {
        return buildRowDetails(isRowSelected = false)
    }

    /**
     * The mapping argument is ignored, and rows come only from the constructor lists.
     */
    override fun createRowDetails(mapping: List<SBSMapping>): ArrayList<RowDetail> {
        return buildRowDetails(isRowSelected = true)
    }

    private fun buildRowDetails(isRowSelected: Boolean) = ArrayList<RowDetail>().apply {
        // A null list yields an empty ArrayList. map is used only to call add for each entry.
        transactionTypeSortedList?.map {
            add(
                RowDetail().apply {
                    footer = it
                    // columnIndex carries a View visibility constant here, not a column position.
                    columnIndex = if (isRowSelected) it.visibilityFor() else View.GONE
                    expanded = true
                }
            )
        }
    }

    /**
     * With selectedItems ["Card"], "Card" gives VISIBLE and "Fee" gives GONE. A null selectedItems
     * gives GONE for every row.
     */
    private fun String.visibilityFor(): Int = selectedItems?.let { if (it.contains(this)) View.VISIBLE else View.GONE } ?: View.GONE
}
