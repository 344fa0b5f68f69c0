package com.lornedor.banking.application.banking.navigation

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.lornedor.banking.application.banking.account.view.accountstatements.AccountStatementsFragment
import com.lornedor.banking.application.banking.account.view.homecard.AccountsHomeCardFragment
import com.lornedor.banking.application.banking.account.view.listing.ShowAllAccountsFragment
import com.lornedor.banking.application.banking.branchlocator.view.BranchListFragment
import com.lornedor.banking.application.banking.branchlocator.view.BranchLocatorFragment
import com.lornedor.banking.application.banking.cards.view.CardsListFragment
import com.lornedor.banking.application.banking.customer.view.settings.accountDetails.UpdateAccountNameFragment
import com.lornedor.banking.application.banking.customer.view.settings.help.ContactUsMenuFragment
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.emptyscreen.EmptyScreenFragment
import com.lornedor.banking.application.banking.loans.view.listing.LoansFragment
import com.lornedor.banking.application.banking.payees.view.list.exclude.SelectPayeeFragment
import com.lornedor.banking.application.banking.products.view.dashboard.ProductsFragment
import com.lornedor.banking.application.banking.products.view.termdeposit.TermDepositListFragment
import com.lornedor.banking.application.banking.transaction.view.transaction.detail.FutureTransferDetailsFragment
import com.lornedor.banking.application.banking.transaction.view.transaction.detail.TransactionDetailFragment
import com.lornedor.banking.application.banking.transaction.view.transaction.home.TransactionHomeFragment
import com.lornedor.banking.application.banking.transaction.view.transaction.search.SearchTransactionFragment
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.navigation.NavigationActionDestinationInterface

/**
 * Resolves banking routing references into fragments and intents for low-code navigation, always
 * within the BANKING package.
 */
class NavigationActionDestination : NavigationActionDestinationInterface {

    override fun getPackageName(): LowCodeController.PACKAGE {
        return LowCodeController.PACKAGE.BANKING
    }

    override fun getFragment(reference: String?): Fragment? {
        // The interface's own mapping takes precedence. The banking actions below are consulted
        // only when it returns null.
        val fragment = super.getFragment(reference)

        if (fragment != null) { return fragment }

        // Any action not listed in this when, including an unmatched reference, gives a null
        // fragment.
        val action = RoutingActionIntent.ACTION.findAction(reference)
        return when (action) {
            // ACCOUNT_DETAILS is served by the transaction home screen.
            RoutingActionIntent.ACTION.ACCOUNT_DETAILS -> TransactionHomeFragment()
            RoutingActionIntent.ACTION.ACCOUNT_STATEMENTS -> AccountStatementsFragment()
            RoutingActionIntent.ACTION.BRANCH_LOCATOR -> BranchLocatorFragment()
            RoutingActionIntent.ACTION.BRANCH_LOCATOR_LIST -> BranchListFragment()
            RoutingActionIntent.ACTION.CONTACT_US_SCREEN -> ContactUsMenuFragment()
            RoutingActionIntent.ACTION.CARD_OVERVIEW -> CardsListFragment()
            RoutingActionIntent.ACTION.CHANGE_ACCOUNT_NAME -> UpdateAccountNameFragment()
            RoutingActionIntent.ACTION.FUTURE_TRANSFERS_DETAILS -> FutureTransferDetailsFragment()
            RoutingActionIntent.ACTION.HOME -> AccountsHomeCardFragment()
            // Both payment actions open the same payee selection screen. Every call creates a new
            // fragment instance.
            RoutingActionIntent.ACTION.PAYMENT_OVERVIEW, RoutingActionIntent.ACTION.START_PAYMENT -> SelectPayeeFragment()
            RoutingActionIntent.ACTION.PRODUCT_OVERVIEW -> ProductsFragment()
            RoutingActionIntent.ACTION.SEARCH_TRANSACTION -> SearchTransactionFragment()
            RoutingActionIntent.ACTION.SHOW_ALL_ACCOUNTS -> ShowAllAccountsFragment()
            RoutingActionIntent.ACTION.TRANSACTION_DETAILS -> TransactionDetailFragment()
            RoutingActionIntent.ACTION.TERM_DEPOSITS -> TermDepositListFragment()
            RoutingActionIntent.ACTION.LOANS, RoutingActionIntent.ACTION.LOANS_OVERVIEW -> LoansFragment()
            // The raw reference is passed on, so one fragment class serves all three empty-screen
            // actions. The let yields null when reference is null.
            RoutingActionIntent.ACTION.EMPTY_SCREEN_1,
            RoutingActionIntent.ACTION.EMPTY_SCREEN_2,
            RoutingActionIntent.ACTION.EMPTY_SCREEN_3 -> reference?.let { EmptyScreenFragment(it) }
            else -> null
        }
    }

    override fun configureNavigation(context: Context, showBottomBar: Boolean) {
        super.configureNavigation(context, showBottomBar)
    }

    /**
     * Returns the navigation intent for a given SBSNavigationElementDTO and context.
     *
     * @param navigationDTO the SBSNavigationElementDTO object representing a navigation element.
     * @param context the context object used to create the intent.
     * @return the navigation intent as an Intent object.
     *
     * This method overrides the getNavigationIntent(navigationDTO: SBSNavigationElementDTO, context: Context): Intent method
     * of the superclass and provides a custom implementation for the case when a specific reference is found.
     *
     * If the reference is found, the method calls the RoutingActionIntent.getIntent method with the context and reference
     * as arguments and returns the resulting intent.
     *
     * If the reference is null, the method returns null.
     */
    override fun getNavigationIntent(navigationDTO: SBSNavigationElementDTO, context: Context): Intent? {
        val reference = navigationDTO.reference

        return if (reference != null) {
            // For a non-null reference, RoutingActionIntent alone decides the intent, and its
            // result is returned unchanged. getDefaultIntent is never consulted here.
            RoutingActionIntent.getIntent(context, reference)
        } else {
            null
        }
    }


    /**
     * Returns the default intent for a given SBSNavigationElementDTO and context.
     *
     * @param navigationDTO the SBSNavigationElementDTO object representing a navigation element.
     * @param context the context object used to create the intent.
     * @return the default intent as an Intent object.
     *
     * The method calls the default implementation of the superclass and returns the resulting intent.
     */
    override fun getDefaultIntent(navigationDTO: SBSNavigationElementDTO, context: Context): Intent? {
        return super.getDefaultIntent(navigationDTO, context)
    }

    /**
     * Resolves the fragment to be displayed for a given SBSNavigationElementDTO.
     *
     * @param navigationDTO the SBSNavigationElementDTO object representing a navigation element.
     * @return the fragment to be displayed as a Fragment object.
     *
     * This method first calls the getFragment(reference: String?) method to check if a specific fragment has been
     * registered for the navigation element's reference. If a fragment is found, the method returns it.
     *
     * If no specific fragment is found and the reference is null, the method calls the fallbackFragment(navigationDTO:
     * SBSNavigationElementDTO) method to get the default fragment for the navigation element.
     *
     * If no specific fragment is found and the reference is not null, the method returns an instance of the
     * AccountsHomeCardFragment class.
     */
    fun resolveFragment(navigationDTO: SBSNavigationElementDTO): Fragment? {
        // This calls this class's getFragment override, so the interface mapping is tried first
        // and then the banking actions.
        val fragment = getFragment(navigationDTO.reference)

        return if (fragment == null) {
            // A non-null reference that nothing recognises lands on the home screen instead of
            // returning null. Only a null reference reaches the interface's default fragment.
            if (navigationDTO.reference == null) {
                fallbackFragment(navigationDTO)
            } else {
                AccountsHomeCardFragment()
            }
        } else {
            fragment
        }
    }

    /**
     * The fallbackFragment function takes in a SBSNavigationElementDTO object and returns a Fragment object.
     * It is called by the resolveFragment function and returns the default fragment of the interface
     * for the given SBSNavigationElementDTO object.
     */
    fun fallbackFragment(navigationDTO: SBSNavigationElementDTO): Fragment? {
        // Calls the interface's defaultFragment implementation directly with the whole DTO, not
        // just its reference.
        return super.defaultFragment(navigationDTO)
    }

    companion object {
        private val apiSegment = "api"
        private val bankingSegment = "banking"
    }
}
