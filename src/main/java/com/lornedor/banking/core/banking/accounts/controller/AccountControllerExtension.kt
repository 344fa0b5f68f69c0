package com.lornedor.banking.core.banking.accounts.controller

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.github.jasminb.jsonapi.JSONAPIDocument
import com.lornedor.banking.application.banking.account.view.goals.AccountGoalActivity
import com.lornedor.banking.core.banking.accounts.api.AccountSortType
import com.lornedor.banking.core.banking.accounts.api.ChangeAccountNameEndpoint
import com.lornedor.banking.core.banking.accounts.api.GetAccountStatementStringEndpoint
import com.lornedor.banking.core.banking.accounts.api.GetAccountStatementsEndpoint
import com.lornedor.banking.core.banking.accounts.api.GetAccountsRangeEndpoint
import com.lornedor.banking.core.banking.accounts.api.GetDocumentContentEndpoint
import com.lornedor.banking.core.banking.accounts.api.GetDocumentReferenceEndpoint
import com.lornedor.banking.core.banking.accounts.api.goals.PostAccountGoalEndpoint
import com.lornedor.banking.core.banking.accounts.api.goals.PutAccountGoalEndpoint
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.entities.AccountsStaleConfig
import com.lornedor.banking.core.banking.accounts.entities.FetchedAccountsResult
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.isGoalOverdue
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.savingsGoal
import com.lornedor.banking.core.banking.product.controller.BankingProducts
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.ResourceActionsWrapped
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.RangeNetworkRepository
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.observeResource
import com.lornedor.foundation.data.observeWithTransform
import org.koin.core.context.GlobalContext
import java.net.HttpURLConnection

/**
 * Top-level account fetch helpers and extension functions for [AccountController]
 * (range/full-list pagination, document operations and account-goal helpers).
 */

// ==========================================================================
//  High-level fetch functions
// ==========================================================================

/**
 * Fetch a single range of accounts with cache-policy decisions based on the
 * [AccountsStaleConfig].
 *
 * @param paymentID     Optional payment ID filter.
 * @param accountStates Optional account states filter.
 * @param sortType      Optional sort column.
 * @param relationType  How the user relates to a returned account.
 * @param allowStale    If true, allow stale network reads.
 * @param range         Range to request (e.g. "0-49").
 * @return Resource wrapping a RangeResponse<List<Account>>, with Accounts properly extracted.
 */
fun fetchAccountsRange(
    paymentID: String? = null,
    accountStates: Array<String>? = null,
    sortType: AccountSortType? = null,
    relationType: AccountExtensions.AccountRelationType? = null,
    allowStale: Boolean? = null,
    range: String,
): Resource<RangeResponse<List<Account>>> {
    // Resolved from the Koin root scope, so AccountsStaleConfig must be registered before any
    // range fetch.
    val staleConfig = GlobalContext.get().get<AccountsStaleConfig>()

    // An explicit allowStale wins; only a null argument falls back to the config's isStale.
    val stale = allowStale ?: staleConfig.isStale()

    val endpoint = GetAccountsRangeEndpoint(
        paymentID, accountStates, sortType, relationType, stale, range,
    )

    val repo = RangeNetworkRepository(endpoint)
    val result = repo.loadRange()

    // Extract Accounts from JSONAPIDocument so callers work with List<Account> directly
    val rangeResponse = result.data
    // The range payload is expected to be a JSONAPIDocument; any other type leaves accounts null.
    val document = rangeResponse?.data as? JSONAPIDocument<*>
    @Suppress("UNCHECKED_CAST")
    val accounts = document?.get() as List<Account>?

    if (result.status == Resource.STATUS.LOADED_FROM_NETWORK) {
        // Only a fresh, non-stale network load calls markStale; stale reads leave the config
        // untouched.
        if (!stale) {
            staleConfig.markStale()
        }
        // Replace the raw document with the extracted accounts
        result.data = rangeResponse!!.let {
            RangeResponse(it.reqRange, accounts, it.respCode, it.customHeaders)
        }
    }

    // Only LOADED_FROM_NETWORK results have their data replaced by the account list; other
    // statuses return data as the repository produced it.
    @Suppress("UNCHECKED_CAST")
    return result as Resource<RangeResponse<List<Account>>>
}

/**
 * Paginate through all accounts, combining multiple range requests into a single list.
 * Returns a [Resource] wrapping a [FetchedAccountsResult] containing all accounts and completion status.
 *
 * @param paymentID     Optional payment ID filter.
 * @param accountStates Optional account states filter.
 * @return Resource with FetchedAccountsResult containing combined accounts and completion status.
 */
fun fetchAllAccounts(
    paymentID: String? = null,
    accountStates: Array<String>? = null,
): Resource<FetchedAccountsResult> {
    // Page size falls back to 50 when the low-code config gives none.
    val fetchSize = SBSFoundation.lowCodeConfig
        ?.dailyBankingConfig?.allAccountsFetchSize ?: 50

    val fullResource = ArrayList<Account>()
    // With the default size of 50 the first request is "0-49".
    var range = "0-${fetchSize - 1}"

    // Ends on no next range, an empty page, or an error; any other status repeats the request with
    // the same range.
    while (true) {
        val rangeResource = fetchAccountsRange(paymentID, accountStates, range = range)
        val rangeStatus = rangeResource.status
        val data = rangeResource.data?.data

        when (rangeStatus) {
            Resource.STATUS.LOADED_FROM_NETWORK -> {
                data?.let { fullResource.addAll(it) }
                // A null next range means the server has no more pages, so the merged list is
                // returned as is.
                val nextRange = rangeResource.data!!.formatRange(fetchSize)
                if (nextRange == null) {
                    // No next range: the last range has already been merged
                    return Resource<FetchedAccountsResult>().apply {
                        status = rangeResource.status
                        errorCode = rangeResource.errorCode
                        this.data = FetchedAccountsResult(fullResource)
                    }
                }
                // An empty page stops paging; the result is marked complete only when errorCode is
                // 206.
                if (data.isNullOrEmpty()) {
                    // 206: partial content
                    val isComplete = rangeResource.errorCode == HttpURLConnection.HTTP_PARTIAL && data.isNullOrEmpty()
                    return Resource<FetchedAccountsResult>().apply {
                        status = rangeResource.status
                        errorCode = rangeResource.errorCode
                        this.data = FetchedAccountsResult(fullResource, isComplete)
                    }
                } else {
                    // The next start is the count merged so far, not the previous range end: 50
                    // accounts at size 50 gives "50-99", but a short page of 30 gives "30-79".
                    range = "${fullResource.size}-${fullResource.size + fetchSize - 1}"
                }
            }
            // Accounts merged from earlier pages are dropped; only the error and status are
            // returned.
            Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                return Resource<FetchedAccountsResult>().apply {
                    error = rangeResource.error
                    status = rangeResource.status
                }
            }
            else -> {}
        }
    }
}

// ==========================================================================
//  Document operations
// ==========================================================================

/**
 * Load a document reference for the given document ID (no cache).
 */
fun AccountController.loadDocumentReference(
    owner: LifecycleOwner,
    id: String,
    singleLiveEvent: SingleLiveEvent<Any>,
    liveData: MutableLiveData<Resource<Any>>,
) {
    // LOADING is set before the request so observers see progress before any network result.
    val initialResult = Resource<Any>()
    initialResult.status = Resource.STATUS.LOADING
    liveData.value = initialResult

    // NO_CACHE makes every call go to the network.
    repository.fetch(
        owner,
        GetDocumentReferenceEndpoint(id, BankingProducts.ACCOUNT),
        liveData,
        singleLiveEvent,
        NetworkRepository.CACHE_POLICY.NO_CACHE,
    )
}

/**
 * Load document content for a specific account and document ID (no cache).
 */
fun AccountController.loadDocumentContent(
    owner: LifecycleOwner,
    accountId: String,
    documentId: String,
    singleLiveEvent: SingleLiveEvent<Any>,
    liveData: MutableLiveData<Resource<Any>>,
) {
    val initialResult = Resource<Any>()
    initialResult.status = Resource.STATUS.LOADING
    liveData.value = initialResult

    repository.fetch(
        owner,
        GetDocumentContentEndpoint(accountId, documentId, BankingProducts.ACCOUNT),
        liveData,
        singleLiveEvent,
        NetworkRepository.CACHE_POLICY.NO_CACHE,
    )
}

/**
 * Load the statement string for a specific account statement reference.
 */
fun AccountController.loadStatementString(
    owner: LifecycleOwner,
    accountId: String,
    statementReferenceId: String,
    liveData: MutableLiveData<Resource<Any>>,
) {
    val initialResult = Resource<Any>()
    initialResult.status = Resource.STATUS.LOADING
    liveData.value = initialResult

    // A new SingleLiveEvent is created here, so the caller has no handle on events from this
    // request.
    repository.fetch(
        owner,
        GetAccountStatementStringEndpoint(mutableListOf<Any?>(accountId, statementReferenceId)),
        liveData,
        SingleLiveEvent<Any>(),
        NetworkRepository.CACHE_POLICY.NO_CACHE,
    )
}

/**
 * Load account statements for a specific account ID (no event emitted).
 */
fun AccountController.loadAccountStatements(
    owner: LifecycleOwner,
    id: String,
    liveData: MutableLiveData<Resource<Any>>,
) {
    val initialResult = Resource<Any>()
    initialResult.status = Resource.STATUS.LOADING
    liveData.value = initialResult

    // Only liveData is updated; no single event is emitted.
    repository.fetchWithoutEvent(
        owner,
        GetAccountStatementsEndpoint(listOf(id)),
        liveData,
        NetworkRepository.CACHE_POLICY.NO_CACHE,
    )
}

// ==========================================================================
//  Account goal helpers
// ==========================================================================

/**
 * Create a saving account goal using linked lifecycle handlers.
 */
fun AccountController.createAccountGoal(
    owner: LifecycleOwner,
    params: List<String>,
    actions: ResourceActionsWrapped<AccountGoalResponse>,
) {
    val liveData = MutableLiveData<Resource<AccountGoalResponse>>()
    // The observer is attached before the request starts so actions receive its results.
    liveData.observeResource(owner, actions)

    repository.fetchWithoutEvent(
        owner,
        PostAccountGoalEndpoint(params),
        liveData,
        NetworkRepository.CACHE_POLICY.NO_CACHE,
    )
}

/**
 * Create an intent for the account goal screen based on the current goal state
 * (active vs overdue), and pass the goal id with the displayed screen to
 * [saveGoalShown].
 *
 * @return Intent to navigate to the goal screen, or null if goal data is unavailable.
 */
fun AccountController.buildAccountGoalIntent(account: Account?, context: Context): Intent? {
    // Returns null when the account, its id or its savings goal is missing.
    val id = account?.id ?: return null
    val goal = account.savingsGoal ?: return null
    // Overdue is judged against the current balance amount.
    val intent = if (!goal.isGoalOverdue(account.currentBalance.amount)) {
        AccountGoalActivity.createGoalAchievedIntent(id, goal, context) // Active goal
    } else {
        AccountGoalActivity.createGoalNotAchievedIntent(id, goal, context) // Overdue goal
    }
    // An intent without extras is returned without saving any preference.
    if (intent == null || intent.extras == null) return intent
    val bundle = intent.extras
    // A screen_name containing "goal_success", case-insensitive, saves the success flag; anything
    // else, including a missing name, saves the time-ran-out flag.
    val screenName = bundle!!.getString("screen_name")
    // Falls back to an empty id when the goal has none.
    val goalId = account.savingsGoal?.id ?: ""
    // The value is "<goalId>,<flag>", e.g. goal "g1" gives "g1,goal_success_screen_displayed".
    saveGoalShown(
        if (screenName != null && screenName.contains("goal_success", ignoreCase = true)) {
            "$goalId,goal_success_screen_displayed"
        } else {
            "$goalId,goal_time_ran_out_screen_displayed"
        },
    )
    return intent
}

// ==========================================================================
//  Additional account operations
// ==========================================================================

/**
 * Rename an account using linked lifecycle handlers.
 * The endpoint returns a JSONAPIDocument which is automatically extracted to an Account.
 *
 * @param owner    Lifecycle owner observing the request
 * @param id       ID of account to rename
 * @param newName  New account name
 * @param actions  Something that handles network request events
 */
fun AccountController.renameAccount(
    owner: LifecycleOwner,
    id: String,
    newName: String,
    actions: ResourceActionsWrapped<Account>,
) {
    val liveData = MutableLiveData<Resource<JSONAPIDocument<Account>>>()
    // The document payload is cast to Account; a null payload throws via !!.
    observeWithTransform(
        liveData, owner, actions, transform = { document ->
            document.get()!! as Account
        },
    )

    val params = mutableListOf<Any?>(id, newName)

    repository.fetchWithoutEvent(
        owner,
        ChangeAccountNameEndpoint(params),
        liveData,
        NetworkRepository.CACHE_POLICY.NO_CACHE,
    )
}

/**
 * Update a saving account goal using linked lifecycle handlers.
 */
fun AccountController.updateAccountGoal(
    owner: LifecycleOwner,
    params: List<String>,
    actions: ResourceActionsWrapped<AccountGoalResponse>,
) {
    val liveData = MutableLiveData<Resource<AccountGoalResponse>>()
    liveData.observeResource(owner, actions)

    repository.fetchWithoutEvent(
        owner,
        PutAccountGoalEndpoint(params),
        liveData,
        NetworkRepository.CACHE_POLICY.NO_CACHE,
    )
}
