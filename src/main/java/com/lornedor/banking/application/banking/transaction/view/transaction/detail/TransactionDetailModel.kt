/*
 * Builds the header view of a transaction detail screen from a low-code design element. Styling
 * comes from the element's JSON props, which are parsed once into TransactionDetailProps. The text
 * comes from the screen data provider, which must implement TransactionHeaderDetailDataProvider.
 * createView stacks the signed and coloured amount, the description, an optional subtitle and a
 * status chip in a horizontally centred vertical column, separated by spaces of fixed sizes.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.detail

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.gson.Gson
import com.lornedor.banking.core.banking.activities.networkentities.TransactionDetailProps
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSChip
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class TransactionDetailModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {
    /**
     * Props are parsed once per instance, and every style lookup below reads itemTemplate,
     * negativeAmount or positiveAmount from this object.
     */
    private var props: TransactionDetailProps =
        Gson().fromJson(dto.props, TransactionDetailProps::class.java)
    private lateinit var transaction: TransactionHeaderDetailDataProvider

    /**
     * transaction is assigned only when data implements the provider interface. Otherwise it stays
     * uninitialised, and the first builder that reads it throws
     * UninitializedPropertyAccessException, so createView requires such a provider.
     */
    init {
        if (data is TransactionHeaderDetailDataProvider) {
            transaction = data
        }
    }

    /**
     * Formatta la stringa dell'ammontare di una transazione
     */
    private fun formatAmount(amount: String, debit: Boolean): String {
        // Se la transazione è debitoria e la proprietà sign è attiva aggiungiamo un "-"
        if (debit && props.negativeAmount?.sign == true) {
            // Example: the amount "25,00" on a debit with negativeAmount.sign true becomes
            // "-25,00". A missing negativeAmount config does not equal true, so the text stays
            // unsigned.
            return "-$amount"
        }
        // Se la transazione è accreditoria e la proprietà sign è attiva aggiungiamo un "+"
        if (!debit && props.positiveAmount?.sign == true) {
            return "+$amount"
        }
        // This is reached when the matching sign flag is off or unset; for example, a credit of
        // "25,00" with positiveAmount.sign false stays "25,00".
        return amount
    }

    private fun createAmountView(): SBSTextView {
        val sbsTextView = SBSTextView(context, null)
        sbsTextView.setStyle(props.itemTemplate.amount?.typography)
        // The pair's first value is the already formatted amount and the second is the debit flag,
        // which picks both the sign prefix and the colour.
        val (first, second) = transaction.getAmountAndSign()
        sbsTextView.text = formatAmount(first, second)
        applyAmountColor(second, sbsTextView)
        sbsTextView.setTextAlignment(
            SBSTextView.SBSTextViewAlignment.fromLabel(props.itemTemplate.amount?.alignment))
        // The accessibility description mirrors the final text, including any added sign.
        sbsTextView.text?.let { UniqueLocatorUtils.setContentDescription(sbsTextView, it.toString()) }
        return sbsTextView
    }

    private fun createSubtitleView(): SBSTextView? {
        // A null subtitle yields no view, which also makes createView skip the MEDIUM space that
        // follows it. The provider is queried a second time below for the text itself.
        transaction.getSubtitle() ?: return null
        val sbsTextView = SBSTextView(context, null)
        sbsTextView.setStyle(props.itemTemplate.date?.typography)
        sbsTextView.text = transaction.getSubtitle()
        sbsTextView.setTextAlignment(
            SBSTextView.SBSTextViewAlignment.fromLabel(props.itemTemplate.date?.alignment))
        sbsTextView.setSBSTextColor(SBSColorMapper.getColor(props.itemTemplate.date?.color))
        sbsTextView.text?.let { UniqueLocatorUtils.setContentDescription(sbsTextView, it.toString()) }
        return sbsTextView
    }

    private fun createDescriptionView(): SBSTextView {
        val sbsTextView = SBSTextView(context, null)
        sbsTextView.setStyle(props.itemTemplate.subject?.typography)
        sbsTextView.text = transaction.getDescription()
        sbsTextView.setTextAlignment(
            SBSTextView.SBSTextViewAlignment.fromLabel(props.itemTemplate.subject?.alignment))
        sbsTextView.setTextColor(SBSColorMapper.getColor(props.itemTemplate.subject?.color))
        sbsTextView.text?.let { UniqueLocatorUtils.setContentDescription(sbsTextView, it.toString()) }
        return sbsTextView
    }

    private fun createStatusChip(): SBSChip {
        val sbsChip = SBSChip(context, null)
        val state = transaction.getStatus()
        // The status string is used unchanged as both chip text and content description. The chip
        // is sized to wrap its content and shows bold text.
        UniqueLocatorUtils.setContentDescription(sbsChip, state)
        sbsChip.text = state
        sbsChip.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        sbsChip.setTypeface(null, Typeface.BOLD)
        sbsChip.setTextColor(SBSColorMapper.getColor(props.itemTemplate.chip?.color))
        sbsChip.setOnClickListener(null)
        return sbsChip
    }

    /**
     * A debit takes negativeAmount's colour and a credit takes positiveAmount's. When that config
     * is missing, SBSColorMapper receives a null key.
     */
    private fun applyAmountColor(isDebitTransaction: Boolean, view: SBSTextView) {
        if (isDebitTransaction) {
            view.setTextColor(SBSColorMapper.getColor(props.negativeAmount?.color))
        } else {
            view.setTextColor(SBSColorMapper.getColor(props.positiveAmount?.color))
        }
    }

    override fun createView(): View {
        val linearLayout = LinearLayout(context)
        linearLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        linearLayout.orientation = LinearLayout.VERTICAL
        // Children are added top to bottom in display order, so reordering the addView calls below
        // reorders the header. Spaces run from BIGGER at the top to BIGGEST at the bottom.
        linearLayout.gravity = Gravity.CENTER_HORIZONTAL
        // spazio tra la parte superiore della cella e l'importo
        linearLayout.addView(createSpace(linearLayout.context, SBSFoundationViewModelFactory.SBSSpaceSize.BIGGER))
        // importo
        linearLayout.addView(createAmountView())
        // spazio fisso tra importo e testo sottostante
        linearLayout.addView(createSpace(linearLayout.context, SBSFoundationViewModelFactory.SBSSpaceSize.SMALLEST))
        // testo sotto l'importo
        linearLayout.addView(createDescriptionView())
        // spazio fisso tra testo ed eventuale sottotitolo (descrizione)
        linearLayout.addView(createSpace(linearLayout.context, SBSFoundationViewModelFactory.SBSSpaceSize.SMALLER))
        // sottotitolo (descrizione) (se presente)
        createSubtitleView()?.let {
            linearLayout.addView(it)
            // spazio fisso tra sottotitolo e stato
            linearLayout.addView(createSpace(linearLayout.context, SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM))
        }
        // stato
        linearLayout.addView(createStatusChip())
        // spazio tra lo stato e la parte inferiore della cella
        linearLayout.addView(createSpace(linearLayout.context, SBSFoundationViewModelFactory.SBSSpaceSize.BIGGEST))
        return linearLayout
    }
}
