/*
 * Renders one account as a card: three text rows resolved from low-code field mappings, an account
 * number and amount that can be masked, a state icon, a currency flag and a coloured side strip.
 * bindAccount drives every step. buildRows resolves the first mapping's fields through a
 * DataProvider, the masking lambdas rewrite rows 2 and 3, setDataForRows applies the text and
 * template styling, and then the icon, flag and strip are set. itemTemplate must be assigned
 * before bindAccount runs, because setDataForRows reads it. Child views are looked up lazily,
 * after init has inflated the layout.
 */
package com.lornedor.dbs.app.custom.accountcarousel

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.anbesabank.anbesaplus.R
import com.bumptech.glide.Glide
import com.lornedor.banking.application.banking.account.view.homecard.AccountsCardViewHandler
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountDataProvider
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountItemTemplate
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.InfoPanelConfig
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

import org.koin.java.KoinJavaComponent

class AccountCardView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private lateinit var component: SBSComponent
    /**
     * Each view is found on first access, so these lookups only work once the layout has been
     * inflated in init.
     */
    private val contentCardView by lazy { findContentCardView() }
    private val row1: SBSTextView by lazy { findRow1() }
    private val row2: SBSTextView by lazy { findRow2() }
    private val row3: SBSTextView by lazy { findRow3() }
    private val flagAccount: SBSImageView by lazy { findFlagAccount() }
    private val iconWarning: SBSImageView by lazy { findIconWarning() }
    val imgVisibility: SBSImageView by lazy { findImgVisibility() }
    val colorView: View by lazy { findColorView() }
    /**
     * Resolved through Koin; it is used only to supply the session id when buildRows creates the
     * account data provider.
     */
    private val viewHandler: AccountsCardViewHandler by KoinJavaComponent.inject(AccountsCardViewHandler::class.java)

    /**
     * Must be set before bindAccount, since setDataForRows reads it and an unset lateinit throws
     * on access.
     */
    lateinit var itemTemplate: AccountItemTemplate
    lateinit var mappings: List<SBSMapping>

    init {
        initializeAccountCardView(context)
    }

    private fun initializeAccountCardView(context: Context) {
        // Attaches the layout to this view, which gives the lazy findViewById lookups their
        // targets.
        inflate(context, R.layout.account_card_view_cx, this)
        val resources: Resources = getResources()
        // Used here only for its backgroundColor, the fallback tint of the information icon.
        component = SBSComponentImp(resources, context, true)
        UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.locator_account_box)
    }

    private fun findContentCardView(): LinearLayout = findViewById(R.id.contentCardView)

    private fun findRow1(): SBSTextView = findViewById(R.id.row1)

    private fun findImgVisibility(): SBSImageView = findViewById(R.id.imgVisibility)

    private fun findRow2(): SBSTextView = findViewById(R.id.row2)

    private fun findRow3(): SBSTextView = findViewById(R.id.row3)

    private fun findColorView(): View = findViewById(R.id.colorView)

    private fun findFlagAccount(): SBSImageView = findViewById(R.id.flag_account)

    private fun findIconWarning(): SBSImageView = findViewById(R.id.icon_warning)

    private fun setDataForRows(results: Rows) {
        bindRowText(row1, results.row1, itemTemplate.row1)
        bindRowText(row2, results.row2, itemTemplate.row2)
        bindRowText(row3, results.row3, itemTemplate.row3)
    }

    private fun bindRowText(sbsTextView: SBSTextView, textValue: String?, templateRow: TemplateRow?) {
        // Null or empty text returns early, leaving the view's current text, visibility and style
        // untouched.
        if (textValue.isNullOrEmpty()) {
            return
        }
        sbsTextView.text = textValue
        UniqueLocatorUtils.setContentDescription(sbsTextView, textValue)
        sbsTextView.visibility = View.VISIBLE
        // Typography, alignment and colour all come from the template row; a null row passes null
        // into each call.
        sbsTextView.setStyle(templateRow?.typography)
        val textAlignment = SBSTextView.SBSTextViewAlignment.fromLabel(templateRow?.alignment)
        sbsTextView.setTextAlignment(textAlignment)
        sbsTextView.setSBSTextColor(SBSColorMapper.getColor(templateRow?.color))
    }

    fun bindAccount(
        account: Account, isShowCurrencyFlag: Boolean, mappings: List<SBSMapping>, areValuesVisible: Boolean,
        accountColor: Int,
    ) {
        val results = buildRows(mappings, account)

        // A null row 2 becomes "" here, so the masked result is also "" and bindRowText skips that
        // row.
        results.row2 = maskAccountNumber(results.row2.orEmpty(), areValuesVisible)

        // A null row 3 stays null rather than being masked.
        results.row3 = results.row3?.let { maskAmount(it, areValuesVisible) }

        // The eye icon mirrors the current mode: ic_eye_off while values are hidden, ic_eye_open
        // while they are shown.
        Glide.with(context).load(if (!areValuesVisible) R.drawable.ic_eye_off else R.drawable.ic_eye_open)
            .into(imgVisibility)
        setDataForRows(results)

        setColorViewBackground(accountColor)

        var drawable: Drawable? = null
        // ACTIVE accounts get a warning icon only when they are DORMANT. PENDING and
        // PENDING_CLOSURE get an information icon, BLOCKED gets a warning icon, and every other
        // state gets none.
        when (toStateType(account)) {
            AccountStateType.ACTIVE -> {
                if (toSituationTypes(account).contains(SituationsType.DORMANT)) {
                    drawable = IconUtils.getIconDrawable(context, "warning")
                    drawable?.setTint(InfoPanelConfig.warningIconColor ?: Color.RED)
                }

            }
            AccountStateType.PENDING, AccountStateType.PENDING_CLOSURE -> {
                drawable = IconUtils.getIconDrawable(context, "information")
                drawable?.setTint(InfoPanelConfig.informationIconColor ?: component.backgroundColor)
            }
            AccountStateType.BLOCKED -> {
                drawable = IconUtils.getIconDrawable(context, "warning")
                drawable?.setTint(InfoPanelConfig.warningIconColor ?: Color.RED)
            }
            else -> {}
        }

        // Hiding the icon when there is no drawable keeps an icon from an earlier bind from
        // showing.
        if (drawable != null) {
            iconWarning.setImageDrawable(drawable)
            iconWarning.visibility = View.VISIBLE
        } else {
            iconWarning.visibility = View.GONE
        }

        // A null currency skips this block, so the flag keeps whatever visibility and image it
        // already had.
        account.currency?.let { currency ->
            val currencyIcon = IconUtils.getCurrencyIcon(flagAccount.context, currency)
            flagAccount.visibility = if (isShowCurrencyFlag) View.VISIBLE else View.GONE
            flagAccount.setImageDrawable(currencyIcon)
        }
    }

    /**
     * When hidden, every character except the last four becomes "*". For example, "1234567890"
     * gives "******7890" and "123" gives "***".
     */
    private val maskAccountNumber = { accountNumber: String, areValuesVisible: Boolean ->
        if (!areValuesVisible) {
            val end = accountNumber.takeLast(4)
            if(accountNumber.length > 4) "*".repeat(accountNumber.length - 4) + end else  "*".repeat(accountNumber.length)
        } else {
            accountNumber
        }
    }

    /**
     * When hidden, the amount is reduced by covertToAstrix, so "ETB 1,250.00" becomes "ETB**.**".
     */
    private val maskAmount = { amount: String, areValuesVisible: Boolean ->
        if (!areValuesVisible) {
            val maskInt = StringBuilder(amount)
            covertToAstrix(maskInt)
        } else {
            amount
        }
    }

    // Keeps only the leading letters and appends a masked amount.
    private fun covertToAstrix(maskInt: StringBuilder): String {
        // Truncates at the first non-letter. An amount that starts with a digit keeps nothing and
        // yields just "**.**", while a string of letters only is kept whole.
        for (i in maskInt.indices) {
            if (!maskInt[i].isLetter()) {
                maskInt.setLength(i)
                break
            }
        }
        return maskInt.substring(0, maskInt.length) + "**.**"
    }

    /**
     * Only the first mapping and its first three fields are used; a missing mapping or field is
     * passed to resolveValue as null.
     */
    private fun buildRows(mappings: List<SBSMapping>, account: Account): Rows {
        val dataProvider = AccountDataProvider(
            account,
            viewHandler.getSessionId(),
        )
        // Resolves fields under the BANKING package against this account and the current session
        // id.
        val lowCodeController = DataProvider(LowCodeController.PACKAGE.BANKING, dataProvider)
        val mapping = mappings.getOrNull(0)

        val results = Rows()
        results.row1 = lowCodeController.resolveValue(mapping?.fields?.getOrNull(0))
        results.row2 = lowCodeController.resolveValue(mapping?.fields?.getOrNull(1))
        results.row3 = lowCodeController.resolveValue(mapping?.fields?.getOrNull(2))

        return results
    }

    private fun setColorViewBackground(color: Int) {
        // Converts 32dp to pixels for the screen density, for example 64px at density 2.0.
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            context.getResources().displayMetrics,
        )

        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)

            // cornerRadii takes x/y pairs per corner, in the order top-left, top-right,
            // bottom-right, bottom-left, so only the left corners are rounded.
            cornerRadii = floatArrayOf(
                radius, radius, // top-left
                0f, 0f, // top-right
                0f, 0f, // bottom-right
                radius, radius, // bottom-left
            )
        }

        colorView.background = drawable
    }

}
