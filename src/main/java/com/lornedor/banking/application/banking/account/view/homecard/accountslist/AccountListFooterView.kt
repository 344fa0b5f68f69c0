/*
 * Builds the footer under the account list: a divider above an action row in a vertical column,
 * with a centered progress indicator laid over it inside a FrameLayout. allListMode decides what a
 * tap does. When it is false, the row opens the all-accounts screen. When it is true, the row
 * switches to a loading state and calls onViewMore. The owning list passes each
 * AccountGroupUIResponse to updateState. In view-more mode, that ends the loading state and uses
 * hasMore and the response type to decide whether the footer stays visible.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.viewmodel.AccountsListViewModel
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountListProps
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSLargeRowSeparateAction
import com.lornedor.components.atoms.SBSProgressIndicator
import com.lornedor.foundation.common.utils.UniqueLocatorUtils

/*
Manage the footer button to show and load more items
 */
internal class AccountListFooterView(
    context: Context,
    private val allListMode: Boolean,
    private val props: AccountListProps,
    private val onViewMore: () -> Unit
) {
    val rootView: View
    /**
     * Stays hidden until a view-more tap starts loading.
     */
    private val progressIndicator = SBSProgressIndicator(context, null).apply {
        visibility = View.INVISIBLE
    }
    private val actionButton = SBSLargeRowSeparateAction(context).apply {
        // Which click path runs is fixed at construction by allListMode.
        setOnClickListener {onActionClick(context, it)}
    }
    private val divider: View = SBSDivider(context, null).apply {
        setDividerHeight(resources.getDimensionPixelSize(R.dimen.banking_list_divider_height))
    }

    private fun onActionClick(context: Context, it: View?) {
        // Outside all-list mode, a tap only starts the all-accounts activity, if an intent can be
        // built, and never shows the loading state.
        if (!allListMode) {
            //Manage all accounts page
            RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.SHOW_ALL_ACCOUNTS)?.let {
                context.startActivity(it)
            }
            return
        }

        // The button stays invisible until updateState handles the next response, and an invisible
        // view takes no clicks. This blocks a second request while one is pending.
        setLoading(true)
        onViewMore()
    }

    init {
        val footerRoot: View = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            addView(divider, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(actionButton, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            // The label and content description are set on the whole footer column. In view-more
            // mode the description is the localized label text itself; otherwise it comes from a
            // fixed string resource.
            when(allListMode) {
                false -> {
                    actionButton.setText(BankingLowcodeHelper.localizeText(props.viewAllLabel.orEmpty()))
                    UniqueLocatorUtils.setContentDescriptionFromResource(this, R.string.banking_view_all_locator)
                }
                true -> {
                    val viewMoreText = BankingLowcodeHelper.localizeText(props.viewMoreLabel.orEmpty())
                    actionButton.setText(viewMoreText)
                    UniqueLocatorUtils.setContentDescription(this, viewMoreText)
                }
            }
        }
        val view = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            addView(footerRoot, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            // MATCH_PARENT with CENTER gravity places the indicator over the middle of the row it
            // replaces while loading.
            addView(progressIndicator,
                FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                    this.gravity = Gravity.CENTER
                })
        }
        rootView = view
    }

    private fun setRootVisibility(visibility: Int) {
        rootView.visibility = visibility
    }

    /**
     * Called by the owning list after every response, whether it succeeded or not.
     */
    fun updateState(response: AccountsListViewModel.AccountGroupUIResponse) {
        when(allListMode) {
            false -> updateAllListVisibility(response)
            true -> updateViewMoreVisibility(response)
        }
    }

    private fun updateViewMoreVisibility(response: AccountsListViewModel.AccountGroupUIResponse) {
        // Loading always ends here, even when the result failed.
        setLoading(false)
        response.result.onSuccess { action ->
            setRootVisibility(if (action.accountGroup.hasMore) View.VISIBLE else View.GONE)
        }.onFailure {
            // On failure, the footer is shown again only for a VIEW_MORE response, so the button
            // can be tapped again. Other failure types leave its visibility unchanged.
            if (response.responseType == AccountsListViewModel.ResponseType.VIEW_MORE) {
                setRootVisibility(View.VISIBLE)
            }
        }
    }

    private fun updateAllListVisibility(response: AccountsListViewModel.AccountGroupUIResponse) {
        // A failed result gives null here, so it is handled the same as an empty list.
        val accounts = response.result.getOrNull()?.accountGroup?.accounts
        if (accounts.isNullOrEmpty()) {
            divider.visibility = View.GONE
        }
        // The view-all row stays visible whether or not any accounts came back.
        setRootVisibility(View.VISIBLE)
    }

    /**
     * INVISIBLE keeps each view's space, so swapping the button and the indicator does not change
     * the footer's height.
     */
    private fun setLoading(loading: Boolean) {
        progressIndicator.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        actionButton.visibility = if (!loading) View.VISIBLE else View.INVISIBLE
    }
}
