/*
 * Wraps a table view in an SBSPanel. It exposes the table's title and subtitle text and its title,
 * subtitle and table styles, and forwards each call unchanged.
 */
package com.lornedor.banking.application.banking.designElements

import android.content.Context
import android.util.AttributeSet
import com.lornedor.banking.R
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSTableView

open class PaymentsScheduler(
    context: Context,
    attrs: AttributeSet?
) : SBSPanel(context, attrs) {
    /**
     * Resolved lazily from this panel's own view hierarchy on first use, so the table view must
     * already be a descendant when any setter is first called.
     */
    private val paymentsScheduler by lazy { findViewById<SBSTableView>(R.id.I) }

    fun setTitleStyle(titleStyle: SBSTextView.SBSTextViewStyle?) =
        paymentsScheduler.setTitleStyle(titleStyle)

    fun setSubtitleStyle(subtitleStyle: SBSTextView.SBSTextViewStyle?) =
        paymentsScheduler.setSubtitleStyle(subtitleStyle)

    fun setTableStyle(string: String) = paymentsScheduler.setStyle(string)

    fun setSubTitleText(string: String) {
        paymentsScheduler.setSubtitleText(string)
    }

    fun setTitleText(string: String) {
        paymentsScheduler.setTitleText(string)
    }
}
