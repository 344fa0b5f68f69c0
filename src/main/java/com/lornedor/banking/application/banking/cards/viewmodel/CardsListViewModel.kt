package com.lornedor.banking.application.banking.cards.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.analytics.CardsAnalyticsEventAction
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.controller.fetchAllAccounts
import com.lornedor.banking.core.banking.accounts.entities.FetchedAccountsResult
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.cards.controller.CardController
import com.lornedor.banking.core.banking.cards.entities.CardCategory
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.cards.entities.CardState
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.onboarding.analytics.OnboardingAnalyticsCategory
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEvent
import kotlin.Lazy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class CardsListViewModel(
    private val accountController: AccountController,
    private val cardController: CardController = CardController(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) : ViewModel() {

    private val tag = "CardsListViewModel"
    /**
     * Resolved through Koin on first use, which is the first tracked click, not construction.
     */
    private val analyticsController: Lazy<AnalyticsController> =
        KoinJavaComponent.inject(AnalyticsController::class.java)
    private val categorySections =
        SingleLiveEvent<List<Triple<CardCategory, Map<Account, List<CardEntity>>, Boolean>>>()
    val currentAccount: Account?
        get() = accountController.account
    val categorySectionsEvent: SingleLiveEvent<List<Triple<CardCategory, Map<Account, List<CardEntity>>, Boolean>>> =
        categorySections
    val accountsErrorEvent = SingleLiveEvent<Resource<FetchedAccountsResult>>()
    val cardsErrorEvent = SingleLiveEvent<Resource<List<CardEntity>>>()
    private val screenLiveData = MutableLiveData<SBSScreenViewDTO>()
    val screenData: LiveData<SBSScreenViewDTO> = screenLiveData
    val accountSyncInProgressEvent = SingleLiveEvent<Boolean>()

    /**
     * Determines which lowcode panel IDs to use based on [isSyncInProgress].
     *
     * @return a pair where:
     *   - first: list of lcPanel IDs the screen loader removes from the contents
     *   - second: list of bottom lcPanel IDs it removes (null if not used)
     *
     * When true:
     *   Removes the tabs and card list panels and the order button, so only the account sync in
     *   progress panel shows
     * When false:
     *   Removes the account sync in progress panel
     */
    private fun buildPanelIds(isSyncInProgress: Boolean): Pair<List<String>, List<String>?> =
        if (isSyncInProgress)
            listOf(
                "tabs-default",
                "card-list-default"
            ) to listOf("cards_list_order_button")
        else
            listOf("account-sync-in-progress-panel") to null

    private fun getAnalyticsController(): AnalyticsController =
        analyticsController.value

    private fun retrieveCards(
        owner: LifecycleOwner,
        accounts: List<Account>,
        account: Account?
    ) {
        // Runs on mainDispatcher because LiveData.observe must be called on the main thread.
        viewModelScope.launch(mainDispatcher) {
            val cardResponseLiveData = MutableLiveData<Resource<Any>>()
            // The observer is attached before the fetch starts, so no response is missed, and it
            // is tied to owner's lifecycle. Each call creates a fresh LiveData and observer, so
            // earlier calls do not receive these results.
            cardResponseLiveData.observe(owner, Observer { response ->
                when (response.status) {
                    Resource.STATUS.LOADED_FROM_NETWORK -> {
                        val cards: List<CardEntity> = response.entity as List<CardEntity>
                        groupCardsByCategory(cards, accounts)
                    }
                    // Both error kinds are forwarded unchanged so the screen can tell an offline
                    // error from any other error.
                    Resource.STATUS.ERROR,
                    Resource.STATUS.OFFLINE_ERROR -> {
                        SBSLogger.error(tag, "error occurred while retrieving cards.")
                        cardsErrorEvent.value = response as Resource<List<CardEntity>>
                    }
                    else -> {
                    }
                }
            })
            // A null id is passed when cards for all fetched accounts are wanted.
            cardController.fetchCardsForAccount(owner, cardResponseLiveData, account?.id)
        }
    }

    /**
     * Groups cards by category and prepares data for display.
     *
     * For each category (MyCards, OtherCards, Default) and each account:
     * - retrieves and filters cards belonging to that account
     * - prepares Map<Account, List<CardEntity>> structure for UI display
     * - adds the flag telling whether any of the accounts is usable
     *
     * @param cards card list received from API
     * @param accounts account list to use on grouping
     */
    private fun groupCardsByCategory(cards: List<CardEntity>, accounts: List<Account>) {
        val myCards: List<CardEntity> = cards.filter { it.cardCategory == CardCategory.MyCards }
        val otherCards: List<CardEntity> = cards.filter { it.cardCategory == CardCategory.OtherCards }
        val layouts = mutableListOf<Triple<CardCategory, Map<Account, List<CardEntity>>, Boolean>>()

        // MyCards category
        val myCardsResult = groupCardsByAccount(myCards, accounts)
        layouts.add(Triple(CardCategory.MyCards, myCardsResult.first, myCardsResult.second))

        // OtherCards category
        val otherCardsResult = groupCardsByAccount(otherCards, accounts)
        layouts.add(Triple(CardCategory.OtherCards, otherCardsResult.first, otherCardsResult.second))

        // Default category (all cards)
        val defaultResult = groupCardsByAccount(cards, accounts)
        layouts.add(Triple(CardCategory.Default, defaultResult.first, defaultResult.second))

        // Sections are always emitted in the order MyCards, OtherCards, Default.
        categorySections.value = layouts
    }

    /**
     * Groups cards by account and calculates whether any usable accounts exist.
     *
     * @param cards cards to group
     * @param accounts accounts to iterate over
     * @return Pair of:
     *   - Map of account to its cards (not-yet-ordered and cancelled cards excluded)
     *   - Boolean indicating if any account is usable
     */
    private fun groupCardsByAccount(
        cards: List<CardEntity>,
        accounts: List<Account>
    ): Pair<Map<Account, List<CardEntity>>, Boolean> {
        val accountsMap = mutableMapOf<Account, List<CardEntity>>()
        accounts.forEach { account ->
            val filteredCards = cards.filter {
                // Cards match on cbsIdentifier rather than id, which is the value sent to the
                // fetch. Cards whose accountId matches no listed account are dropped entirely.
                // Each account gets an entry, even with an empty list.
                it.accountID == account.cbsIdentifier &&
                it.cardState != CardState.NOT_ORDERED_YET &&
                it.cardState != CardState.CANCELLED
            }
            accountsMap[account] = filteredCards
        }
        // Depends only on the accounts, not on the cards, so all three sections carry the same
        // flag. It is false when the list is empty.
        val hasUsableAccounts = accounts.any { with(AccountExtensions) { it.isUsable() } }
        return accountsMap to hasUsableAccounts
    }

    fun initViewModel(owner: LifecycleOwner, account: Account? = null) {
        viewModelScope.launch(ioDispatcher) {
            if (account != null) {
                // With a given account, the account fetch is skipped and grouping uses only that
                // account.
                retrieveCards(owner, listOf(account), account)
            } else {
                val response = fetchAllAccounts()
                when (response.status) {
                    Resource.STATUS.LOADED_FROM_NETWORK -> {
                        val fetchedAccountsResult = response.entity
                        // Check if empty partial response was received
                        if (fetchedAccountsResult.isEmptyPartialResponse) {
                            accountSyncInProgressEvent.postValue(true)
                        } else {
                            retrieveCards(owner, fetchedAccountsResult.accounts, null)
                        }
                    }
                    Resource.STATUS.OFFLINE_ERROR, Resource.STATUS.ERROR -> {
                        SBSLogger.error(tag, "error occurred while retrieving accounts.")
                        accountsErrorEvent.postValue(response)
                    }

                    else -> return@launch
                }
            }
        }
    }

    fun fetchScreenJson(context: Context, showAccountSyncInProgressPanel: Boolean?) {
        viewModelScope.launch {
            // A null flag is treated as false.
            val (screenIds, requiredIds) = buildPanelIds(
                isSyncInProgress = showAccountSyncInProgressPanel == true
            )

            BankingLowcodeHelper.loadScreen(
                R.raw.cards_list_screen,
                "cards_list",
                context,
                screenIds,
                requiredIds
            )?.let {
                screenLiveData.value = it
            }
        }
    }

    fun trackAddCardClick() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                OnboardingAnalyticsEvent.AddCardStep01,
                OnboardingAnalyticsCategory(
                    OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.AddCard,
                    "subscription",
                ),
                ClickType.SELECT,
                CardsAnalyticsEventAction.Cards,
            )
        )

    }
}
