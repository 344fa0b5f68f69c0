/*
 * Shows the bank account linked to a card as a low-code screen. `onCreate` registers the observers
 * first and then asks the view model for the screen layout. When the layout arrives, the account
 * id from the intent is used to request the account details, whose loading, success and error
 * states drive the loading indicator and the rendering. Rendering combines the loaded account with
 * the most recent layout to build the header and the content views, and the content can copy
 * values to the clipboard.
 */
package com.lornedor.banking.application.banking.cards.view.linkaccount

import android.os.Bundle
import com.lornedor.banking.application.banking.cards.viewmodel.CardLinkedAccountViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.utils.copyToClipboard
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountDataProvider
import com.lornedor.banking.core.banking.cards.controller.CardLinkedAccountDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class CardLinkAccountActivity : MainActivity() {

    companion object

    private val viewModel: CardLinkedAccountViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are registered before the fetch starts, so an early result is not missed.
        initObservers()
        setLoadingVisible(true)
        viewModel.fetchScreenJson(this)
    }

    private fun initObservers() {
        viewModel.screenEvent.observe(this) { _ ->
            setLoadingVisible(false)
            // Without an `accountId` extra no account request is made, and the screen stays empty
            // once loading is hidden.
            val accountId = intent.getStringExtra("accountId") ?: return@observe

            viewModel.getAccountDetails(accountId, this)
        }

        viewModel.accountLiveData.observeWithCallbacks(
            owner = this,
            onLoaded = { initUi(it as Account, viewModel.screenEvent.value) },
            onLoading = { setLoadingVisible(true) },
            onFinishLoading = { setLoadingVisible(false) },
            onGenericError = createErrorHandler(),
            onOfflineError = createErrorHandler(),
        )
    }

    private fun initUi(account: Account, screenContentView: SBSScreenViewDTO?) {
        val accountDataProvider = AccountDataProvider(account)
        val uiDataProvider = CardLinkedAccountDataProvider(
            accountDataProvider,
            { data -> copyToClipboard(data.toString()) },
            null
        )
        val lowCodeFactoryViewModel = BankingViewModelFactory(this, uiDataProvider)

        header?.also {
            // The header is attached even when the layout has no header DTO; rendering and setup
            // are skipped in that case.
            attachHeader(it)
            val headerElementDTO = screenContentView?.header ?: return@also

            HeaderModel(LowCodeController.PACKAGE.BANKING, it, it.context, headerElementDTO).render()

            setupHeader()
            // The toolbar menu is cleared after `setupHeader`, so this screen shows no menu items.
            it.toolbarMenu.clear()
        }

        screenContentView?.contents?.let { elements ->
            blurContainer?.removeAllViews()
            lowCodeFactoryViewModel.createViews(elements).forEach { element ->
                addViewToContainer(element)
                addViewToContainer(createSpace(this))
            }
        }
    }

    /**
     * Only `SBSFoundationException` errors reach `handleError`, and any other throwable or null is
     * ignored without a message.
     */
    private fun createErrorHandler(): (Throwable?) -> Unit = {
        (it as? SBSFoundationException)?.let { exception ->
            handleError(exception, LowCodeController.PACKAGE.BANKING)
        }
    }

    override fun onResume() {
        super.onResume()
        // The analytics event is sent on every resume, including returns from other screens, not
        // only on first display.
        trackEvent("cards_linked_account")
    }
}
