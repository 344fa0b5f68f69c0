package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.account.view.accountstatements.AccountStatementsViewModel
import com.lornedor.banking.application.banking.account.view.goals.helpers.GoalsSavePrefsHelper
import com.lornedor.banking.application.banking.account.view.homecard.AccountsCardViewHandler
import com.lornedor.banking.application.banking.account.viewmodel.AccountsHomeCardFragmentViewModel
import com.lornedor.banking.application.banking.account.viewmodel.ShowAllAccountsFragmentViewModel
import com.lornedor.banking.application.banking.customer.view.settings.accountDetails.UpdateAccountNameViewModel
import com.lornedor.banking.application.banking.customer.viewmodel.settings.ManageAccountViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionTypeViewModel
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.entities.AccountsStaleConfig
import com.lornedor.banking.core.banking.letterofcredit.controller.LetterOfCreditController
import com.lornedor.banking.core.banking.loans.controller.LoansController
import com.lornedor.banking.core.banking.product.termdeposit.controller.TermDepositController
import com.lornedor.banking.core.banking.product.termdeposit.entities.TermDepositStaleConfig
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.common.controller.AccountServiceController
import com.lornedor.foundation.common.controller.LetterOfCreditServiceController
import com.lornedor.foundation.common.controller.LoanServiceController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.controller.TermDepositServiceController
import com.lornedor.foundation.common.controller.TransactionServiceController
import com.lornedor.foundation.customer.controller.CustomerController
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.module

class SBSDailyBankingModule {

    private fun getModule() : Module {
        return module {
            // AccountServiceController resolves to the AccountController singleton, so both types
            // share one instance. Koin builds singles lazily, so this may come before the
            // AccountController definition.
            single<AccountServiceController>{
                get<AccountController>()
            }

            single<AnalyticsController>{
                AnalyticsController()
            }

            // Passing the scope lets the helper resolve its own dependencies from Koin.
            single<SessionController> { SessionControllerSingle.getWith(this) }

            single<AccountController>{
                AccountsSingle.getWith(this)
            }

            single<FinanceController>{
                TransactionSingle.getWith(this)
            }

            single<CustomerController>{
                CustomerSingle.getWith(this)
            }

            single<LetterOfCreditServiceController> {
                LetterOfCreditServiceSingle.getWith(this)
            }

            single<TransactionServiceController>{
                TransactionServiceSingle.getWith(this)
            }

            // A factory builds a new instance on every get().
            factory{
                KotlinTransactionViewModelFactory.getWith(this)
            }

            single<LoansController>{
                LoansController()
            }

            // This builds a separate LoansController from the one bound at LoansController, so
            // state held in one is not seen through the other.
            single<LoanServiceController> {
                LoansController()
            }

            single<TermDepositController> {
                TermDepositController(get())
            }

            // This is a separate TermDepositController instance from the one above. Each resolves
            // its own constructor argument.
            single<TermDepositServiceController> {
                TermDepositController(get())
            }

            single<TermDepositStaleConfig>{
                TermDepositStaleConfig()
            }

            single<LetterOfCreditController> {
                LetterOfCreditController()
            }

            single{
                AccountsCardViewHandler(get(), get(), get())
            }

            // This is a single, not a viewModel, so one instance lives for the app's life and is
            // shared by every screen rather than tied to a ViewModelStoreOwner.
            single{
                TransactionFiltersViewModel()
            }

            single<AccountsStaleConfig> {
                AccountsStaleConfig()
            }

            // This needs androidContext() set when Koin starts. Otherwise resolution throws.
            factory{
                GoalsSavePrefsHelper(androidContext())
            }

            viewModel{
                AccountsHomeCardFragmentViewModel(get(), get())
            }

            viewModel{
                ShowAllAccountsFragmentViewModel(get())
            }

            viewModel{
                ManageAccountViewModel(get(), get())
            }

            viewModel{
                TransactionTypeViewModel()
            }

            viewModel{
                AccountStatementsViewModel(get())
            }

            viewModel{
                UpdateAccountNameViewModel(get(), get())
            }
        }
    }

    /**
     * Koin must already be started, because loadKoinModules adds to the running instance. Each
     * call builds a fresh Module.
     */
    fun register(){
        loadKoinModules(getModule())
    }
}
