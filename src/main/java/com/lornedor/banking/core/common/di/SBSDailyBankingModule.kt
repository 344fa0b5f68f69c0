package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.account.view.accountstatements.AccountStatementsViewModel
import com.lornedor.banking.application.banking.account.view.goals.helpers.GoalsSavePrefsHelper
import com.lornedor.banking.application.banking.account.view.homecard.AccountsCardViewHandler
import com.lornedor.banking.application.banking.account.viewmodel.AccountGoalViewModel
import com.lornedor.banking.application.banking.account.viewmodel.AccountsHomeCardFragmentViewModel
import com.lornedor.banking.application.banking.account.viewmodel.OrderChequebookViewModel
import com.lornedor.banking.application.banking.account.viewmodel.ShowAllAccountsFragmentViewModel
import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesListViewModel
import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesWidgetViewModel
import com.lornedor.banking.application.banking.cards.viewmodel.BlockCardViewModel
import com.lornedor.banking.application.banking.cards.viewmodel.CardLinkedAccountViewModel
import com.lornedor.banking.application.banking.cards.viewmodel.CardsDeferredDetailViewModel
import com.lornedor.banking.application.banking.cards.viewmodel.CardsListViewModel
import com.lornedor.banking.application.banking.cards.viewmodel.MainMenuCardViewModel
import com.lornedor.banking.application.banking.customer.view.settings.accountDetails.UpdateAccountNameViewModel
import com.lornedor.banking.application.banking.customer.viewmodel.settings.ManageAccountViewModel
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardViewModel
import com.lornedor.banking.application.banking.emptyscreen.EmptyScreenViewModel
import com.lornedor.banking.application.banking.letterofcredit.viewmodel.LetterOfCreditViewModel
import com.lornedor.banking.application.banking.letterofcredit.viewmodel.statement.LetterOfCreditStatementViewModel
import com.lornedor.banking.application.banking.loans.viewmodel.listing.LoansViewModel
import com.lornedor.banking.application.banking.loans.viewmodel.manage.ChangeLoanNameViewModel
import com.lornedor.banking.application.banking.loans.viewmodel.manage.ManageLoanViewModel
import com.lornedor.banking.application.banking.payees.view.contacts.ConfirmContactOptionViewModel
import com.lornedor.banking.application.banking.payees.view.contacts.ContactListViewModel
import com.lornedor.banking.application.banking.payees.view.contacts.SelectContactOptionViewModel
import com.lornedor.banking.application.banking.payees.viewmodel.PayeeViewModel
import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeByPaymentTypeViewModel
import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeViewModel
import com.lornedor.banking.application.banking.products.viewmodel.dashboard.ProductsViewModel
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionAmountViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionDateViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionDetailViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHomeViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionTypeViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionsListViewModel
import com.lornedor.banking.application.banking.transfer.viewmodel.FutureTransfersViewModel
import com.lornedor.banking.application.banking.transfer.viewmodel.PaymentDetailsViewModel
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.entities.AccountsStaleConfig
import com.lornedor.banking.core.banking.beneficiaries.controller.exclude.BeneficiariesController
import com.lornedor.banking.core.banking.cards.controller.CardController
import com.lornedor.banking.core.banking.customer.controller.UserCustomerController
import com.lornedor.banking.core.banking.letterofcredit.controller.LetterOfCreditController
import com.lornedor.banking.core.banking.loans.controller.LoansController
import com.lornedor.banking.core.banking.payment.controller.PaymentController
import com.lornedor.banking.core.banking.product.termdeposit.controller.TermDepositController
import com.lornedor.banking.core.banking.product.termdeposit.entities.TermDepositStaleConfig
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.common.controller.AccountServiceController
import com.lornedor.foundation.common.controller.LoanServiceController
import com.lornedor.foundation.common.controller.TermDepositServiceController
import com.lornedor.foundation.customer.controller.CustomerController

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Holds the dependency definitions for the daily banking features. Controllers and shared helpers
 * are singles, and most screen view models are factories.
 */
object SBSDailyBankingModule {
    /**
     * Each call builds a fresh Module object. Load the result into Koin once, because loading it
     * twice declares every definition again.
     */
    fun getModule(): Module = module {
        // Singles are created lazily on the first get or inject, not when the module loads. Every
        // constructor here takes no arguments and calls no get(), so declaration order does not
        // affect resolution.
        single { AccountServiceController() }
        single { AnalyticsController() }
        single { AccountController() }
        single { UserCustomerController() }
        single { BeneficiariesController() }
        single { CustomerController() }
        single { CardController() }
        single { PaymentController() }
        single { FinanceController() }
        single { LoansController() }
        single { LoanServiceController() }
        single { TermDepositController() }
        single { TermDepositServiceController() }
        // Stale configs are singles so every consumer shares one instance and sees the same
        // settings.
        single { TermDepositStaleConfig() }
        single { LetterOfCreditController() }
        // Kept as a single, so the same handler instance is returned to every screen that injects
        // it.
        single { AccountsCardViewHandler() }
        // Registered as a single, unlike the other view models, so every screen that injects it
        // gets the same instance and any filter state it holds lasts as long as the Koin context,
        // not one screen.
        single { TransactionFiltersViewModel() }
        single { AccountsStaleConfig() }
        // A factory returns a new instance on every get or inject, so nothing written to it is
        // shared between callers.
        factory { GoalsSavePrefsHelper() }
        // View models are registered with factory rather than Koin's viewModel definition. Each
        // injection therefore creates a new object, and this registration does not tie it to an
        // Android ViewModelStore or keep it across configuration changes.
        factory { AccountsHomeCardFragmentViewModel() }
        factory { ShowAllAccountsFragmentViewModel() }
        factory { ManageAccountViewModel() }
        factory { TransactionTypeViewModel() }
        factory { AccountStatementsViewModel() }
        factory { UpdateAccountNameViewModel() }
        factory { TransactionHomeViewModel() }
        factory { TransactionDetailViewModel() }
        factory { BankingDashboardViewModel() }
        factory { BeneficiariesWidgetViewModel() }
        factory { BeneficiariesListViewModel() }
        factory { CardsListViewModel() }
        factory { CardsDeferredDetailViewModel() }
        factory { PaymentDetailsViewModel() }
        factory { PayeeViewModel() }
        factory { FutureTransfersViewModel() }
        factory { BlockCardViewModel() }
        factory { MainMenuCardViewModel() }
        factory { SelectPayeeViewModel() }
        factory { OrderChequebookViewModel() }
        factory { ContactListViewModel() }
        factory { SelectContactOptionViewModel() }
        factory { ConfirmContactOptionViewModel() }
        factory { AccountGoalViewModel() }
        factory { TransactionsListViewModel() }
        factory { LoansViewModel() }
        factory { EmptyScreenViewModel() }
        factory { TermDepositViewModel() }
        factory { ProductsViewModel() }
        factory { ManageLoanViewModel() }
        factory { ChangeLoanNameViewModel() }
        factory { TransactionDateViewModel() }
        factory { TransactionAmountViewModel() }
        factory { CardLinkedAccountViewModel() }
        factory { SelectPayeeByPaymentTypeViewModel() }
        factory { LetterOfCreditViewModel() }
        factory { LetterOfCreditStatementViewModel() }
        factory { SelectPayeeByPaymentTypeViewModel() }
    }
}
