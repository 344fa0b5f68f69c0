/*
 * Shows an information panel with the empty-list label, or the empty-search label when searchMode
 * is true. The panel is built once during init and laid out at full width. Labels are localized
 * through BankingLowcodeHelper before display.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

import android.content.Context
import android.widget.RelativeLayout
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps
import com.lornedor.components.molecules.SBSInformationPanel

internal class TransactionsEmptyPanel(
    private val ctx: Context,
    private val props: TransactionListProps,
    private val searchMode: Boolean
) : RelativeLayout(ctx) {

    private lateinit var panelView: SBSInformationPanel

    init {
        initPanel()
    }

    private fun createPanel(): SBSInformationPanel {
        return SBSInformationPanel(ctx).apply {

            val rawText =
                if (!searchMode) props.emptyLabel
                else props.emptySearchLabel

            // With a null label the panel is still added but never configured.
            rawText?.let {
                val localized = BankingLowcodeHelper.localizeText(it)
                configure(localized, SBSInformationPanel.PanelType.INFORMATION)
            }
        }
    }

    private fun initPanel() {
        panelView = createPanel()
        // The width matches the parent, while the height wraps the panel's content.
        addView(panelView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
}
