/*
 * Declares the Koin bindings for the daily banking features and loads them into the running Koin
 * container. getModule builds a Module in which controllers, stale-config holders and a few shared
 * helpers are singles, one preferences helper is a factory, and each screen's view model is a
 * viewModel definition. Many definitions come from named definition objects rather than inline
 * lambdas. register passes that module to loadKoinModules, so it must run after Koin has started.
 * Arguments written as get() are resolved by parameter type against every loaded module.
 */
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
import com.lornedor.banking.application.banking.transaction.view.transaction.detail.FutureTransfersDetailsViewModel
import com.lornedor.banking.application.banking.transfer.viewmodel.AddPaymentConfirmationViewModel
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

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Holds the dependency definitions for the daily banking features. Controllers and shared helpers
 * are singles, and the screen view models are viewModel definitions.
 */
object SBSDailyBankingModule {
    /**
     * Each call returns a new Module that only holds definitions; nothing is constructed here. A
     * type that no loaded module binds fails at the get call that asks for it, not when the module
     * is built or loaded.
     */
    fun getModule(): Module = module {
        // Singles are created lazily on the first get or inject, not when the module loads, so
        // declaration order does not affect resolution.
        // AccountServiceController resolves to the AccountController singleton, so both types
        // share one instance. Koin builds singles lazily, so this may come before the
        // AccountController definition.
        single<AccountServiceController> { get<AccountController>() }
        // AnalyticsController has no constructor dependencies, so the lambda resolves nothing and
        // the single is built once, on its first request.
        single { AnalyticsController() }
        // The explicit type argument binds this definition under AccountController. That is the
        // exact type the AccountServiceController binding above looks up, so changing it would
        // leave that lookup unresolved.
        single<AccountController>(definition = AccountControllerFactory)
        single<UserCustomerController>(definition = UserCustomerControllerFactory)
        // With no type argument, the bound type is inferred from what the definition object
        // returns, and callers must ask for exactly that type.
        single(definition = BeneficiariesControllerFactory)
        // Callers asking for CustomerController get a UserCustomerController built on the
        // foundation's SessionController.
        single(definition = CustomerControllerFactory)
        // These named objects are passed as the definition function itself, so Koin calls each one
        // once to build its single.
        single(definition = CardControllerFactory)
        single(definition = PaymentControllerFactory)
        // The different naming does not matter to Koin; any value of the definition function type
        // can be passed here.
        single(definition = FinanceControllerDefinition)
        // Each lambda constructs its own LoansController. The object handed out for
        // LoanServiceController is therefore a separate instance from the one handed out for
        // LoansController, and state held in one is not visible through the other.
        single { LoansController() }
        single<LoanServiceController> { LoansController() }
        // As with the loans pair, TermDepositController and TermDepositServiceController resolve
        // to two distinct controller objects. Both receive whatever get() resolves for the
        // constructor parameter.
        single { TermDepositController(get()) }
        single<TermDepositServiceController> { TermDepositController(get()) }
        // A single no-argument instance, so every consumer that resolves TermDepositStaleConfig
        // reads and writes the same object for the container's lifetime.
        single { TermDepositStaleConfig() }
        single { LetterOfCreditController() }
        // The three constructor dependencies are matched by parameter type. As a single, this
        // handler is kept for the container's lifetime rather than being created per screen.
        single { AccountsCardViewHandler(get(), get(), get()) }
        // Registered as a single rather than as a viewModel, so every caller gets the same
        // instance and it is not tied to any Activity or Fragment ViewModelStore. Filter choices
        // set on one screen are therefore still present when another screen resolves it.
        single { TransactionFiltersViewModel() }
        // Like TermDepositStaleConfig, one shared instance is read by every consumer that asks for
        // AccountsStaleConfig.
        single { AccountsStaleConfig() }
        // A factory returns a new instance on every get or inject, so nothing written to it is
        // shared between callers. This needs androidContext() set when Koin starts.
        factory { GoalsSavePrefsHelper(androidContext()) }
        // A viewModel definition is kept in the ViewModelStore of the Activity or Fragment that
        // requests it through by viewModel(); a plain get or inject builds a new one each time.
        viewModel { AccountsHomeCardFragmentViewModel(get(), get()) }
        // Each get() is matched by constructor parameter type. Adding a parameter to one of these
        // view models requires that its type be bound in some loaded module, otherwise resolution
        // fails when the screen requests the view model.
        viewModel { ShowAllAccountsFragmentViewModel(get()) }
        viewModel { ManageAccountViewModel(get(), get()) }
        viewModel { TransactionTypeViewModel() }
        viewModel { AccountStatementsViewModel(get()) }
        viewModel { UpdateAccountNameViewModel(get(), get()) }
        // The type argument names the view model the definition object must produce, so a
        // definition object that returns a different type does not compile against this line.
        viewModel<TransactionHomeViewModel>(definition = TransactionHomeViewModelFactory)
        viewModel<TransactionDetailViewModel>(definition = TransactionDetailViewModelFactory)
        viewModel<BankingDashboardViewModel>(definition = BankingDashboardViewModelFactory)
        viewModel<BeneficiariesWidgetViewModel>(definition = BeneficiariesWidgetViewModelFactory)
        viewModel<BeneficiariesListViewModel>(definition = BeneficiariesListViewModelFactory)
        viewModel<CardsListViewModel>(definition = CardsListViewModelFactory)
        viewModel<CardsDeferredDetailViewModel>(definition = CardsDeferredDetailViewModelFactory)
        viewModel<PaymentDetailsViewModel>(definition = PaymentDetailsViewModelFactory)
        viewModel<PayeeViewModel>(definition = PayeeViewModelFactory)
        viewModel<FutureTransfersViewModel>(definition = FutureTransfersViewModelFactory)
        viewModel<BlockCardViewModel>(definition = BlockCardViewModelFactory)
        viewModel<MainMenuCardViewModel>(definition = MainMenuCardViewModelFactory)
        viewModel<SelectPayeeViewModel>(definition = SelectPayeeViewModelFactory)
        viewModel<OrderChequebookViewModel>(definition = OrderChequebookViewModelFactory)
        viewModel<ContactListViewModel>(definition = ContactListViewModelFactory)
        viewModel<SelectContactOptionViewModel>(definition = SelectContactOptionViewModelFactory)
        viewModel<ConfirmContactOptionViewModel>(definition = ConfirmContactOptionViewModelFactory)
        // From here the type argument is omitted, so each view model is registered under whatever
        // type its definition object returns.
        viewModel(definition = AccountGoalViewModelFactory)
        viewModel(definition = TransactionsListViewModelFactory)
        viewModel(definition = LoansViewModelFactory)
        viewModel(definition = EmptyScreenViewModelFactory)
        viewModel(definition = TermDepositViewModelFactory)
        viewModel(definition = ProductsViewModelFactory)
        viewModel(definition = ManageLoanViewModelFactory)
        viewModel(definition = ChangeLoanNameViewModelFactory)
        viewModel(definition = TransactionDateViewModelFactory)
        viewModel(definition = TransactionAmountViewModelFactory)
        viewModel(definition = CardLinkedAccountViewModelFactory)
        viewModel(definition = SelectPayeeByPaymentTypeViewModelFactory)
        viewModel(definition = LetterOfCreditViewModelFactory)
        viewModel(definition = LetterOfCreditStatementViewModelFactory)
        // These two view models take no constructor arguments, so building them resolves nothing
        // from the container.
        viewModel { FutureTransfersDetailsViewModel() }
        viewModel { AddPaymentConfirmationViewModel() }
    }

    /**
     * Call only after Koin has been started with an Android context. loadKoinModules needs a
     * started Koin container, and the GoalsSavePrefsHelper factory calls androidContext() when it
     * is resolved.
     */
    fun register() {
        // A fresh Module is built on each call. Calling register again loads a second copy of the
        // same definitions rather than reusing the first.
        loadKoinModules(getModule())
    }
}
