/*
 * Turns contact strings into list rows for a searchable screen, and each string becomes a row's
 * footer. A tap reports the tapped row's footer and position to the caller's callback, and
 * load-more runs the refresh callback.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.data.network.entity.lowcode.props.PanelButtonProps
import com.lornedor.foundation.lowcode.controller.SearchRowDetailListDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class SelectContactScreenDataProvider(
    private val contacts: ArrayList<String>,
    private val onContactTapped: ((String, Int) -> Unit)?,
    private val refreshView: () -> Unit,
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)? = null
) : SearchRowDetailListDataProvider,
    ViewModelFactory.ScreenDataProvider,
    StickyButtonActionDataProvider {

    /**
     * If no tap callback was given, this is null, so rows get no tap handler.
     */
    override val onItemTapped: ((RowDetail, Int) -> Unit)?
        get() = onContactTapped?.let { tapped -> { row, position -> tapped(row.footer.orEmpty(), position) } }

    companion object {}

    override fun getSearchQuery(): String {
        return BankingLowcodeHelper.localizeText("payments_contact_list_empty_message")
    }

    /**
     * Built anew on each read, so every access sorts the contacts again without regard to case;
     * for example, [b, A, c] becomes rows A, b, c.
     */
    override val rowDetailList: ArrayList<RowDetail>
        get() {
        return ArrayList(
            contacts
                .sortedWith(String.CASE_INSENSITIVE_ORDER)
                .map {
                    RowDetail().apply { footer = it }
                } + ArrayList<RowDetail>()
        )
        }

    /**
     * Matching ignores case and looks anywhere in the string, so "an" matches both "Ann" and
     * "Joanna". An empty search keeps all contacts, and the result is never null.
     */
    override fun searchRows(search: String): ArrayList<RowDetail>? {
        return ArrayList(
            contacts
                .sortedWith(String.CASE_INSENSITIVE_ORDER)
                .filter { it.contains(search, true) }
                .map {
                    RowDetail().apply { footer = it }
                } + ArrayList<RowDetail>()
        )
    }

    override val isRowDetailEnabled: Boolean
        get() = true

    override fun getLoadMoreCallback(): () -> Unit {
        return refreshView
    }
}
