/*
 * Converts action names from configuration files or the server into Android Intents for the
 * banking screens. The singleton tries three sources in a fixed order: the foundation base class,
 * then the ACTION enum with its activity map, then the fragment destinations. A fragment match
 * opens inside a host activity. The map and the shared class fields are built once, when the
 * object is first used, and all callers share them. Title lookup also asks the base class first
 * and uses the enum only as a fallback.
 */
package com.lornedor.banking.application.banking.designElements

import android.content.Context
import android.content.Intent
import com.lornedor.banking.application.banking.account.view.accountdocuments.DocumentPreviewActivity
import com.lornedor.banking.application.banking.account.view.chequebook.OrderChequebookActivity
import com.lornedor.banking.application.banking.account.view.goals.AccountGoalActivity
import com.lornedor.banking.application.banking.account.view.goals.GoalActivity
import com.lornedor.banking.application.banking.cards.view.cardblock.BlockCardActivity
import com.lornedor.banking.application.banking.cards.view.cardslimit.CardsLimitsActivity
import com.lornedor.banking.application.banking.cards.view.linkaccount.CardLinkAccountActivity
import com.lornedor.banking.application.banking.designElements.screenalert.ScreenAlertActivity
import com.lornedor.banking.application.banking.loans.view.manage.ManageLoanActivity
import com.lornedor.banking.application.banking.navigation.NavigationActionDestination
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.AddPayeeConfirmationActivity
import com.lornedor.banking.application.banking.payees.view.addpayee.SelectPayeeByPaymentTypeActivity
import com.lornedor.banking.application.banking.payees.view.contacts.ContactListActivity
import com.lornedor.banking.application.banking.payees.view.contacts.SelectContactOptionActivity
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.payees.view.edit.EditPayeeActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.ChangeTermDepositNameActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.InterestsDetailsTermDepositActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.ManageTermDepositActivity
import com.lornedor.banking.application.banking.products.view.termdeposit.MaturityDetailsTermDepositActivity
import com.lornedor.banking.application.banking.transfer.view.MultiPaymentsConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.accountselection.AccountSelectionActivity
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.application.banking.transfer.view.details.PaymentsDetailsActivity
import com.lornedor.banking.application.banking.transfer.view.futuretransfers.FutureTransfersActivity
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent

/**
 * Because this is an object, the fields below are initialised once, on first access. Every later
 * call, whether to getIntent, findActionTitle or buildIntentForAction, reads that same map.
 */
object RoutingActionIntent : FoundationRoutingActionIntent(LowCodeController.PACKAGE.BANKING) {

    /**
     * Holding shared activity classes in fields lets several actions point to one screen. For
     * example, five different confirm and delete actions all open ScreenAlertActivity.
     */
    private val screenAlertClass: Class<*> = ScreenAlertActivity::class.java

    /**
     * Shared by GOAL_ACHIEVED and GOAL_NOT_ACHIEVED, so both outcomes open the same activity.
     */
    private val goalClass: Class<*> = GoalActivity::class.java

    /**
     * Shared by PAYMENT_DETAILS and INTERNAL_TRANSFER.
     */
    private val paymentsDetailsClass: Class<*> = PaymentsDetailsActivity::class.java

    /**
     * Shared by SAVINGS_GOAL and ACCOUNT_GOAL_UPDATE.
     */
    private val accountGoalClass: Class<*> = AccountGoalActivity::class.java

    /**
     * Shared by CARD_COMPROMISED and CARD_LOST.
     */
    private val blockCardClass: Class<*> = BlockCardActivity::class.java

    /**
     * Only some ACTION entries are keys here. An entry that is missing, such as ACCOUNT_DETAILS or
     * CLOSE, gets null from the map, and getIntent then moves on to the fragment lookup. The
     * HOME_SCREEN class is read from ApplicationConfiguration only once, when this map is built. A
     * later change to the configured login activity is therefore not seen here. KYC_VERIFICATION
     * is deliberately absent, because getIntent handles it in its own branch.
     */
    private val actionActivityMap: MutableMap<ACTION, Class<*>> = mutableMapOf(
        ACTION.HOME_SCREEN to ApplicationConfiguration.getInstance().getLoginActivity(),
        ACTION.ACCOUNT_SELECTION to AccountSelectionActivity::class.java,
        ACTION.ADD_PAYEE to AddPayeeActivity::class.java,
        ACTION.ADD_PAYEE_CONFIRMATION to AddPayeeConfirmationActivity::class.java,
        ACTION.CONTINUE_PAYMENT to AddPaymentConfirmationActivity::class.java,
        ACTION.CONFIRM_PAYMENT to MultiPaymentsConfirmationActivity::class.java,
        ACTION.CONFIRM_PAYEE to screenAlertClass,
        ACTION.CONFIRM_DELETE_PAYEE to screenAlertClass,
        ACTION.CONFIRM_ORDERED_CHEQUEBOOK to screenAlertClass,
        ACTION.PAYMENTS_STANDING_ORDER_DELETE to screenAlertClass,
        ACTION.PAYMENTS_SCHEDULED_TRANSFER_DELETE to screenAlertClass,
        ACTION.CONTACT_LIST to ContactListActivity::class.java,
        ACTION.CONTACT_OPTION to SelectContactOptionActivity::class.java,
        ACTION.EDIT_PAYEE to EditPayeeActivity::class.java,
        ACTION.GOAL_ACHIEVED to goalClass,
        ACTION.GOAL_NOT_ACHIEVED to goalClass,
        ACTION.PAYEE_DETAILS to PayeeDetailsActivity::class.java,
        ACTION.PAYMENT_DETAILS to paymentsDetailsClass,
        ACTION.INTERNAL_TRANSFER to paymentsDetailsClass,
        ACTION.SAVINGS_GOAL to accountGoalClass,
        ACTION.SELECT_PAYEE_BY_PAYMENT_TYPE to SelectPayeeByPaymentTypeActivity::class.java,
        ACTION.ACCOUNT_GOAL_UPDATE to accountGoalClass,
        ACTION.FUTURE_TRANSFERS_SCREEN to FutureTransfersActivity::class.java,
        ACTION.CARD_COMPROMISED to blockCardClass,
        ACTION.CARD_LOST to blockCardClass,
        ACTION.CARD_LIMIT to CardsLimitsActivity::class.java,
        ACTION.CARD_LINKED_ACCOUNT to CardLinkAccountActivity::class.java,
        ACTION.ORDER_CHEQUEBOOK to OrderChequebookActivity::class.java,
        ACTION.DOCUMENT_PREVIEW to DocumentPreviewActivity::class.java,
        ACTION.MANAGE_LOAN to ManageLoanActivity::class.java,
        ACTION.MANAGE_TERM_DEPOSIT to ManageTermDepositActivity::class.java,
        ACTION.TERM_DEPOSIT_INTEREST_DETAILS to InterestsDetailsTermDepositActivity::class.java,
        ACTION.TERM_DEPOSIT_MATURITY_DETAILS to MaturityDetailsTermDepositActivity::class.java,
        ACTION.CHANGE_TERM_DEPOSIT_NAME to ChangeTermDepositNameActivity::class.java
    )

    /**
     * actionName is the exact string that lookups compare against. The Kotlin constant name plays
     * no part in matching. No entry passes actionTitle, so it stays null for every constant
     * declared here.
     */
    enum class ACTION(val actionName: String, private val actionTitle: String? = null) {

        // Constant names and their strings often differ, so always match on the string. For
        // example, CARD_LIMIT is "cards_limits", FUTURE_TRANSFERS_SCREEN is "future_transfers",
        // and two entries ("order-chequebook-now" and "show-map") use hyphens instead of
        // underscores.
        ACCOUNT_DETAILS(actionName = "account_details"),
        ACCOUNT_GOAL_DELETE(actionName = "delete_goal"),
        ACCOUNT_GOAL_DELETE_ACTION(actionName = "delete_goal_action"),
        ACCOUNT_GOAL_SKIP(actionName = "accounts_goal_skip"),
        ACCOUNT_GOAL_UPDATE(actionName = "accounts_goal_update"),
        ACCOUNTS_REFRESH(actionName = "accounts_refresh"),
        ACCOUNT_SELECTED(actionName = "account_selected"),
        ACCOUNT_SELECTION(actionName = "account_selection"),
        ACCOUNT_STATEMENTS(actionName = "account_statements"),
        ADD_PAYEE(actionName = "add_payee"),
        ADD_PAYEE_CONFIRMATION(actionName = "add_payee_confirmation"),
        BRANCH_LOCATOR(actionName = "branch_locator"),
        BRANCH_LOCATOR_LIST(actionName = "branch_locator_list"),
        CANCEL_CARD(actionName = "cards_cancel"),
        CARDS_ACTION_CALL(actionName = "call_bank"),
        CARD_BLOCK(actionName = "cards_block_action"),
        CARD_CANCEL(actionName = "cards_cancel_action"),
        CARD_COMPROMISED(actionName = "cards_compromised"),
        CARD_LIMIT(actionName = "cards_limits"),
        CARD_LINKED_ACCOUNT(actionName = "cards_linked_account"),
        CARD_LOCK(actionName = "cards_lock"),
        CARDS_LOCK_CARD(actionName = "cards_lock_action"),
        CARD_LOST(actionName = "cards_lost"),
        CARD_OVERVIEW(actionName = "cards_overview"),
        CARD_UNLOCK(actionName = "cards_unlock"),
        CARD_UNLOCK_ACTION(actionName = "cards_unlock_action"),
        CARDS_UPDATE_PIN(actionName = "cards_update_pin"),
        CHANGE_ACCOUNT_NAME(actionName = "change_account_name"),
        CHANGE_LOAN_NAME(actionName = "change_loan_name"),
        CHANGE_PASSWORD_SCREEN(actionName = "change_password_screen"),
        CHANGE_TERM_DEPOSIT_NAME(actionName = "change_term_deposit_name"),
        CLOSE(actionName = "close"),
        CONFIRM_DELETE_PAYEE(actionName = "confirm_delete_payee"),
        CONFIRM_ORDERED_CHEQUEBOOK(actionName = "confirm_ordered_chequebook"),
        CONFIRM_PAYEE(actionName = "confirm_payee"),
        CONFIRM_PAYMENT(actionName = "confirm_payment"),
        CONTACT_LIST(actionName = "contact_list"),
        CONTACT_OPTION(actionName = "contact_option"),
        CONTACT_US_SCREEN(actionName = "contact_us_screen"),
        CONTINUE_PAYMENT(actionName = "continue_payment"),
        CREATE_GOAL(actionName = "create_goal"),
        DELETE_PAYEE(actionName = "delete_payee"),
        DIRECTION_ACTION(actionName = "direction_action"),
        DOCUMENT_PREVIEW(actionName = "document_preview"),
        EDIT_GOAL(actionName = "edit_goal"),
        EDIT_PAYEE(actionName = "edit_payee"),
        EMPTY_SCREEN_1(actionName = "empty_screen_1"),
        EMPTY_SCREEN_2(actionName = "empty_screen_2"),
        EMPTY_SCREEN_3(actionName = "empty_screen_3"),
        FAQ_SCREEN(actionName = "faq_screen"),
        FUTURE_TRANSFERS_DETAILS(actionName = "future_transfers_details"),
        FUTURE_TRANSFERS_SCREEN(actionName = "future_transfers"),
        GOAL_ACHIEVED(actionName = "goal_achieved"),
        GOAL_NOT_ACHIEVED(actionName = "goal_not_achieved"),
        HELP_SCREEN(actionName = "help_screen"),
        HOME(actionName = "home"),
        HOME_SCREEN(actionName = "home_screen"),
        INTERNAL_TRANSFER(actionName = "internal_transfer"),
        KYC_VERIFICATION(actionName = "kyc_reminder_verify_identity"),
        LOANS(actionName = "loans"),
        LOANS_OVERVIEW(actionName = "loans_overview"),
        MANAGE_LOAN(actionName = "manage_loan"),
        MANAGE_TERM_DEPOSIT(actionName = "manage_term_deposit"),
        MANUAL_ADD_PAYEE(actionName = "manual_add_payee_screen"),
        MY_PROFILE_SCREEN(actionName = "my_profile_screen"),
        ORDER_CHEQUEBOOK(actionName = "order_chequebook"),
        ORDER_CHEQUEBOOK_NOW_CONFIRMABLE(actionName = "order-chequebook-now"),
        PAYEE_DETAILS(actionName = "payee_details"),
        PAYMENTS_SCHEDULED_TRANSFER_DELETE(actionName = "payments_scheduled_transfer_delete"),
        PAYMENTS_STANDING_ORDER_DELETE(actionName = "payments_standing_order_delete"),
        PAYMENT_DETAILS(actionName = "payment_details"),
        PAYMENT_OVERVIEW(actionName = "payments_overview"),
        PRODUCT_OVERVIEW(actionName = "products_overview"),
        PROOF_OF_ACCOUNT(actionName = "download_proof_of_account"),
        SAVINGS_GOAL(actionName = "savings_goal"),
        SCROLL_TO_TOP(actionName = "scroll_to_top"),
        SEARCH_TRANSACTION(actionName = "transactions_search"),
        SECRETS(actionName = "cards_secrets"),
        SELECT_PAYEE_BY_PAYMENT_TYPE(actionName = "select_payee_by_payment_type"),
        SEND_MONEY(actionName = "send_money"),
        SHOW_ALL_ACCOUNTS(actionName = "all_accounts_overview"),
        SHOW_MAP(actionName = "show-map"),
        START_PAYMENT(actionName = "start_payment"),
        TERM_DEPOSITS(actionName = "term_deposits"),
        TERM_DEPOSIT_INTEREST_DETAILS(actionName = "term_deposit_interest_details"),
        TERM_DEPOSIT_MATURITY_DETAILS(actionName = "term_deposit_maturity_details"),
        TRANSACTION_AMOUNT_FILTER(actionName = "amount_filter"),
        TRANSACTION_DATE_FILTER(actionName = "date_filter"),
        TRANSACTION_DETAILS(actionName = "transaction_details"),
        TRANSACTION_FILTER_AMOUNT_APPLY(actionName = "transaction_filter_amount_apply"),
        TRANSACTION_FILTER_DATE_APPLY(actionName = "transaction_filter_date_apply"),
        TRANSACTION_FILTER_INOUT_APPLY(actionName = "transaction_filter_inout_apply"),
        TRANSACTION_FILTER_TYPES_APPLY(actionName = "transaction_filter_types_apply"),
        TRANSACTION_INOUT_FILTER(actionName = "in_out_filter"),
        TRANSACTION_TRY_AGAIN_SYNC(actionName = "try_again_sync"),
        TRANSACTION_TYPES_FILTER(actionName = "transaction_types_filter"),
        UPDATE_ACCOUNT_NAME(actionName = "update_account_name"),
        UPDATE_LOAN_NAME(actionName = "update_loan_name"),
        UPDATE_TERM_DEPOSIT_NAME(actionName = "update_term_deposit_name"),
        VIEW_PAYMENT_SCHEDULE(actionName = "view_payment_schedule");

        // As the entries are declared, this returns null for every constant.
        fun getActionTitle(): String? = this.actionTitle

        companion object {
            /**
             * Scans the entries in declaration order and returns the first whose string equals
             * actionName exactly, with case mattering. If two entries ever shared a string, the
             * earlier one would always win. An unknown name returns null. values() builds a new
             * array on every call, so each lookup is a linear pass over roughly a hundred entries.
             */
            fun findByName(actionName: String): ACTION? = values().firstOrNull { it.actionName == actionName }

            /** Same lookup for a possibly missing name, as navigation references are. */
            fun findAction(actionName: String?): ACTION? = actionName?.let { findByName(it) }
        }
    }

    /**
     * Find the correct routing title using actionName
     * @param action
     * @return if the actionName is retrieved then the corresponding actionTitle will be returned, null otherwise
     */
    override fun findActionTitle(action: String): String? {
        // The base class is asked first, and the enum is consulted only when the base returns
        // null. Since no enum constant sets a title, that fallback currently resolves to null as
        // well. For example, "home" yields whatever the base returns, or null.
        return super.findActionTitle(action) ?: ACTION.findByName(action)?.getActionTitle()
    }

    /**
     * Building an intent to navigate using an action name
     * @param action an action name that can come from configuration files or the server
     * @return the intent to perform the redirect, null otherwise
     */
    override fun getIntent(context: Context, action: String, vararg extraData: String?): Intent? {
        // The base class gets first claim on every name. If it builds an Intent for a string that
        // also appears in the enum or the fragment destinations, the banking mappings below are
        // never reached. extraData is forwarded only to this call. Intents built further down in
        // this method do not carry it.
        super.getIntent(context, action, *extraData)?.let {
            return it
        }
        // An unknown name makes foundAction null. The else branch then reads the map with that
        // null, gets null, and skips the let block. The KYC_VERIFICATION branch returns straight
        // from getIntent with whatever the configuration supplies. That means the fragment
        // fallback is never tried for that action, even if the configuration returns null. For
        // every other mapped constant, a fresh Intent targets the mapped activity class. For
        // example, "cards_lost" opens BlockCardActivity.
        when (val foundAction = ACTION.findByName(action)) {
            ACTION.KYC_VERIFICATION -> return ApplicationConfiguration.getInstance().getPendingIntent()
            else -> actionActivityMap[foundAction]
        }?.let { activity ->
            return Intent(context, activity)
        }

        //handle navigation through action keys
        NavigationActionDestination().getFragment(action)?.let {
            // The fragment from getFragment is used here only to check that a destination exists.
            // A new NavigationActionDestination is created on each call that reaches this step.
            // The Intent always targets FragmentHostActivity, however many fragment actions there
            // are.
            return Intent(context, FragmentHostActivity::class.java).apply {
                // The host receives the raw action string under "reference", not the fragment
                // object it was matched against.
                putExtra("reference", action)
            }
        }

        // Reached only when the base class, the enum map and the fragment destinations all fail to
        // resolve the name. For example, this happens for a misspelt name, or for an enum constant
        // like SCROLL_TO_TOP that has no mapped activity and that neither other source handles.
        return null
    }

    /**
     * A typed shortcut that passes the constant's string into getIntent. The same three-step order
     * therefore applies, and the base class can still claim the action before the enum map is
     * read. The extras are declared as non-null here, while getIntent accepts nulls.
     */
    fun buildIntentForAction(context: Context, action: ACTION, vararg extraData: String): Intent? {
        return getIntent(context, action.actionName, *extraData)
    }
}
