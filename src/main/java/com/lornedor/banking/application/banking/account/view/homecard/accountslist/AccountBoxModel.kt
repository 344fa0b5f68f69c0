/*
 * Builds a low-code panel for one account: an account card, followed by a divider and a row that
 * opens ManageAccountActivity when the props carry a manage-account label. The JSON props are
 * resolved at construction. The account and listener are also resolved then, but only when the
 * screen data provider is an AccountBoxDataProvider. createView notifies the listener first and
 * only then builds the card from the stored account. Because of that order, an account passed to
 * setAccount from inside onModelReady is used by the card built right after.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.view.homecard.AccountCardView
import com.lornedor.banking.application.banking.account.view.managing.ManageAccountActivity
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountBoxDataProvider
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountBoxProps
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSLargeRowSeparateAction
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel

class AccountBoxModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val dataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Callback for the owner of this model; it receives the model in createView before any view
     * exists, so it can still call setAccount in time for the card to use it.
     */
    interface AccountBoxModelListener {
        fun onModelReady(model: AccountBoxModel)
    }

    /**
     * Parsed once from the element's JSON props; createAccountCard and setAccount both read its
     * flags, and each missing flag counts as false.
     */
    private val props: AccountBoxProps = Gson().fromJson(dto.props, AccountBoxProps::class.java)

    private var listener: AccountBoxModelListener? = null
    private var account: Account? = null
    /**
     * Kept so setAccount can rebind the card in place; it stays null until createView runs, and
     * stays null for good when no card could be built.
     */
    private var accountCard: AccountCardView? = null

    init {
        if (dataProvider is AccountBoxDataProvider) {
            this.account = dataProvider.account
            this.listener = dataProvider.listener
        }
    }

    private fun createDivider(): View {
        val divider = SBSDivider(context, null)
        divider.setDividerHeight(divider.context.resources.getDimensionPixelSize(R.dimen.banking_list_divider_height))
        return divider
    }

    /**
     * Returns null, so no card is added, when the element has no mappings or no account is known
     * yet. The card is bound only when a listener is set; otherwise it gets its template but is
     * left unbound.
     */
    private fun createAccountCard(): AccountCardView? {
        val showCountrFlag = props.showCountryFlag ?: false
        val mappings = dto.mappings ?: return null
        val account = account ?: return null

        return AccountCardView(context, null).apply {
            itemTemplate = props.itemTemplate
            this@AccountBoxModel.listener?.let {
                val showGoalProgressBar = props.showGoalProgressBar ?: false
                bind(account, showCountrFlag, mappings, showGoalProgressBar, null)
            }
        }
    }

    private fun createActionRow(title: String): SBSLargeRowSeparateAction {
        return SBSLargeRowSeparateAction(context).also { row ->
            val locTitle = BankingLowcodeHelper.localizeText(title)
            row.setText(locTitle)
            row.setOnClickListener { onActionClicked(row, it) }
            UniqueLocatorUtils.setContentDescription(row, locTitle)
        }
    }

    /**
     * Only the row's context is used, to start ManageAccountActivity; neither argument affects
     * anything else.
     */
    private fun onActionClicked(view: SBSLargeRowSeparateAction, model: View) {
        view.context.startActivity(Intent(view.context, ManageAccountActivity::class.java))
    }

    override fun createView(): View {
        listener?.onModelReady(this)

        return context.createPanel(LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL

            accountCard = createAccountCard()?.also {
                addView(it, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }

            props.manageAccountLabel?.let { action ->
                addView(createDivider(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                addView(createActionRow(action), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        })

    }

    /**
     * Stores the account for a card built later and rebinds the existing card at once if there is
     * one; with no mappings the account is only stored.
     */
    fun setAccount(account: Account) {
        val showCountryFlag = props.showCountryFlag ?: false
        this.account = account

        val mappings = dto.mappings ?: return
        accountCard?.run {
            val showGoalProgressBar = props.showGoalProgressBar ?: false
            bind(account, showCountryFlag, mappings, showGoalProgressBar, null)
        }

    }

}
