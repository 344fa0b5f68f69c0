/*
 * Renders one transaction as a card with an optional date header, a divider, a title and an
 * amount. Callers must set props and mappings before calling bind or updateHeader, because both
 * are lateinit and read there. bind resolves the title and amount texts from the first mapping
 * through a TransactionDataProvider. It then picks the pending or regular template by isReserved
 * and styles and colors the text views. updateHeader shows or hides the section header separately.
 * Reserved transactions take the pending amount style ahead of any debit or credit style.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.list.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionItemTemplate
import com.lornedor.banking.core.banking.accounts.entities.lowcode.TransactionListProps
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

internal class TransactionCardView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    lateinit var props: TransactionListProps
    /**
     * Only the first entry is read by buildRows; an empty list makes first() throw
     * NoSuchElementException.
     */
    lateinit var mappings: List<SBSMapping>

    init {
        // The layout is inflated before any lazy view below is first read, so each findViewById
        // finds its child.
        inflate(context, R.layout.view_transaction_card, this)
    }

    private val divider: View by lazy { findViewById(R.id.transaction_divider) }
    private val header: SBSTextView by lazy { findViewById(R.id.transaction_header) }
    private val title: SBSTextView by lazy { findViewById(R.id.transaction_title) }
    private val amount: SBSTextView by lazy { findViewById(R.id.transaction_amount) }

    private fun notifyClick(listener: ViewHolderClickHandler, transaction: TransactionHubViewModel, view: View?) {
        listener.onItemClick(transaction)
    }

    /**
     * Adds a sign to amountText only when the chosen template's sign flag is true. Example: a
     * debit with amountText "12.00" and sign true gives "-12.00", and a credit gives "+12.00". A
     * null sign counts as false and leaves "12.00". A reserved transaction uses the pending
     * template's flag, but its sign still follows isDebit.
     */
    private fun formatAmount(transaction: TransactionHubViewModel): String {

        // A null isDebit is treated as a credit.
        val debit = transaction.isDebit == true
        val amountTemplate = when {
            transaction.isReserved -> props.pendingAmount
            debit -> props.negativeAmount
            else -> props.positiveAmount
        }

        val showSign = amountTemplate.sign ?: false
        val baseAmount = transaction.amountText

        return when {
            debit && showSign -> "-$baseAmount"
            !debit && showSign -> "+$baseAmount"
            else -> baseAmount
        }
    }

    /**
     * bind and updateHeader both call this, so the header and the card body use the same template.
     */
    private fun selectTemplate(
        transaction: TransactionHubViewModel
    ): TransactionItemTemplate {

        return if (transaction.isReserved) {
            props.itemTemplatePending
        } else {
            props.itemTemplate
        }
    }

    /**
     * Resolves only the first two fields of the first mapping: field 0 becomes the title and field
     * 1 the amount. A missing index, or a null fields list, passes null to resolveValue.
     */
    private fun buildRows(
        mappings: List<SBSMapping>,
        transaction: TransactionHubViewModel
    ): Rows {

        val provider = TransactionDataProvider(transaction)
        val dataProvider = DataProvider(LowCodeController.PACKAGE.BANKING, provider)

        val mapping = mappings.first()

        return Rows().apply {
            title = dataProvider.resolveValue(mapping.fields?.getOrNull(0))
            amount = dataProvider.resolveValue(mapping.fields?.getOrNull(1))
        }
    }

    /**
     * Uses the same precedence as formatAmount: pending first, then debit, then positive. The
     * chosen color name goes through SBSColorMapper.
     */
    private fun applyAmountColor(
        transaction: TransactionHubViewModel,
        isDebitTransaction: Boolean,
        textView: SBSTextView
    ) {
        val colorName = when {
            transaction.isReserved -> props.pendingAmount.color
            isDebitTransaction -> props.negativeAmount.color
            else -> props.positiveAmount.color
        }

        textView.setTextColor(SBSColorMapper.getColor(colorName))
    }

    /**
     * Runs on each rebind of a recycled card. Title and amount are each set or hidden, and the
     * click listener is replaced, so the card does not keep the previous transaction's texts or
     * click target.
     */
    fun bind(transaction: TransactionHubViewModel, listener: ViewHolderClickHandler) {

        val rows = buildRows(mappings, transaction)
        val template = selectTemplate(transaction)

        // Title
        title.apply {
            if (!rows.title.isNullOrEmpty()) {
                text = rows.title
                UniqueLocatorUtils.setContentDescription(this, text.toString())
                visibility = VISIBLE

                template.title?.let {
                    it.typography?.let(::setStyle)
                    it.color?.let { color -> setSBSTextColor(SBSColorMapper.getColor(color)) }
                }
            } else visibility = GONE // a recycled card keeps no earlier transaction's title
        }

        // Amount
        amount.apply {
            // The mapped amount text only decides visibility; the text shown comes from
            // formatAmount using amountText, not from rows.amount.
            if (!rows.amount.isNullOrEmpty()) {
                text = formatAmount(transaction)
                UniqueLocatorUtils.setContentDescription(this, text.toString())

                val isDebitTransaction = transaction.isDebit == true
                applyAmountColor(
                    transaction = transaction,
                    isDebitTransaction = isDebitTransaction,
                    textView = this
                )

                visibility = VISIBLE

                template.amount?.let {
                    it.typography?.let(::setStyle)
                }
            } else visibility = GONE
        }

        setOnClickListener { notifyClick(listener, transaction, it) }
    }

    /**
     * The caller decides through show whether this card starts a section. When show is false, the
     * divider is hidden too and no template is read.
     */
    fun updateHeader(
        show: Boolean,
        transaction: TransactionHubViewModel
    ) {

        if (!show) {
            header.visibility = View.GONE
            divider.visibility = View.GONE
            return
        }

        header.visibility = View.VISIBLE
        divider.visibility = View.VISIBLE
        val template = selectTemplate(transaction)

        header.apply {
            // The selected template's sectionTitle is handed to formatDate to build the header
            // text.
            text = transaction.formatDate(template.sectionTitle)
            setTextColor(SBSColorMapper.getColor(template.sectionTitleTemplate?.color))
            template.sectionTitleTemplate?.typography?.let { typo ->
                setStyle(typo)
            }
        }

        // The divider color is fixed here and does not come from the template.
        divider.setBackgroundColor(SBSColorMapper.getColor("black.black400"))
    }
}
