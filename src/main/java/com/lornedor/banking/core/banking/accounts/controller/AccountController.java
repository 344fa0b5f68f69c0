/*
 * Holds the account currently in focus and sends account and goal requests through a
 * NetworkRepository, mostly by handing this controller to extension functions. fetchAccountDetails
 * routes each response through onAccountResourceLoaded, which swaps in a network result whose id
 * matches the held account and then forwards the resource to the caller's LiveData. Goal creation
 * and update build positional parameter lists indexed by endpoint PARAM ordinals. Two finder
 * methods check each account's savings goal against goal ids stored in preferences and pick one
 * not yet recorded. start resets the held account and the stale state; stop only clears the stale
 * state.
 */
package com.lornedor.banking.core.banking.accounts.controller;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.lornedor.banking.application.banking.account.view.goals.helpers.GoalsSavePrefsHelper;
import com.lornedor.banking.core.banking.accounts.api.GetAccountDetailsEndpoint;
import com.lornedor.banking.core.banking.accounts.api.goals.DeleteAccountGoalEndpoint;
import com.lornedor.banking.core.banking.accounts.api.goals.PostAccountGoalEndpoint;
import com.lornedor.banking.core.banking.accounts.api.goals.PutAccountGoalEndpoint;
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account;
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalCategory;
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity;
import com.lornedor.banking.core.banking.accounts.api.networkentities.PostAccountGoalRequest;
import com.lornedor.banking.core.banking.accounts.api.networkentities.PutAccountGoalRequest;
import com.lornedor.banking.core.banking.accounts.entities.AccountsStaleConfig;
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions;
import com.lornedor.foundation.common.base.SingleLiveEvent;
import com.lornedor.foundation.common.controller.AccountServiceController;
import com.lornedor.foundation.data.ResourceActionsWrapped;
import com.lornedor.foundation.data.network.NetworkRepository;
import com.lornedor.foundation.data.network.entity.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.koin.java.KoinJavaComponent;

public class AccountController implements Serializable, AccountServiceController {
    private Account account;
    /**
     * Not serialized, so it is null after deserialization; getRepository rebuilds it on demand.
     */
    private transient NetworkRepository repository = new NetworkRepository();
    /**
     * Both helpers are taken from Koin when an instance is constructed, so Koin must already be
     * started at that point.
     */
    private final GoalsSavePrefsHelper goalsSavePrefsHelper = KoinJavaComponent.get(GoalsSavePrefsHelper.class);
    private final AccountsStaleConfig accountsStaleConfig = KoinJavaComponent.get(AccountsStaleConfig.class);

    /**
     * The held account is replaced only when the status is LOADED_FROM_NETWORK, an account is
     * already held, the result is non-null and the ids match ignoring case; a null result id then
     * throws from requireNonNull.
     */
    private void onAccountResourceLoaded(final MutableLiveData liveData, final Resource<Account> accountResource){
        if (Resource.STATUS.LOADED_FROM_NETWORK == accountResource.getStatus()) {

            final Account result = accountResource.getData();

            if (getAccount() != null && result != null) {
                if (Objects.requireNonNull(result.getId()).equalsIgnoreCase(getAccount().getId())) {
                    setAccount(result);
                }
            }

        }
        // The resource is forwarded whatever its status, so callers still see updates that did not
        // replace the held account.
        liveData.setValue(accountResource);
    }

    @Override
    public void start() {
        // With the account cleared, onAccountResourceLoaded replaces nothing until setAccount is
        // called again.
        setAccount(null);
        accountsStaleConfig.clearStale();
    }

    @Override
    public void stop() {
        accountsStaleConfig.clearStale();
    }


    /**
     * Returns a raw list with accountsId at position 0 and amount at position 1.
     */
    public List pairAsList(String accountsId, String amount) {
        List list = new ArrayList();
        list.add(accountsId);
        list.add(amount);
        return list;
    }

    public void deleteAccountGoal(LifecycleOwner owner, String goalId, MutableLiveData mutableLiveData) {
        getRepository().fetchWithService(owner, new DeleteAccountGoalEndpoint(goalId), mutableLiveData, new SingleLiveEvent<>());
    }

    public void fetchAccountDetails(final String accountId, final MutableLiveData liveData, final LifecycleOwner owner) {

        // Each call makes a fresh intermediate LiveData, and its observer is bound to the owner's
        // lifecycle. Every update passes through onAccountResourceLoaded before it reaches
        // liveData.
        final MutableLiveData<Resource<Account>> accountResource = new MutableLiveData<>();

        accountResource.observe(owner, accountResourceUpdate -> {
            onAccountResourceLoaded(liveData, accountResourceUpdate);
        });

        getRepository().fetch(null, new GetAccountDetailsEndpoint(accountId), accountResource, new SingleLiveEvent<>(), NetworkRepository.CACHE_POLICY.NO_CACHE);
    }

    /**
     * Creating the repository lazily covers both first use and the null that deserialization
     * leaves in the transient field.
     */
    public NetworkRepository getRepository() {
        if (repository == null) {
            repository = new NetworkRepository();
        }

        return repository;
    }

    public void loadStatementString(final LifecycleOwner owner, final String accountId, final String statementReferenceId, final MutableLiveData responseMutableLiveData) {
        AccountControllerExtensionKt.loadStatementString(this, owner, accountId, statementReferenceId, responseMutableLiveData);
    }

    public void loadAccountStatements(final LifecycleOwner owner, final String accountId, final MutableLiveData responseMutableLiveData) {
        AccountControllerExtensionKt.loadAccountStatements(this, owner, accountId, responseMutableLiveData);
    }

    public Account getAccount() {
        return account;
    }

    public void postGoal(LifecycleOwner owner, String accountId, AccountGoalCategory category, AmountEntity targetAmount, String targetDate, ResourceActionsWrapped actions) {
        final List list = new ArrayList();
        // ArrayList.add at an index on an empty list succeeds only for index 0, so this insert
        // needs that ordinal to be 0. The held account's id is read, so a non-null account must
        // have been set first.
        list.add(PostAccountGoalEndpoint.PARAM.POST_ACCOUNT_GOAL_REQUEST.ordinal(), new PostAccountGoalRequest(getAccount().getId(), accountId, category, targetAmount, targetDate));
        AccountControllerExtensionKt.createAccountGoal(this, owner, list, actions);
    }

    public void putGoal(LifecycleOwner owner, String goalId, String goalName, AccountGoalCategory category, AmountEntity targetAmount, String targetDate, ResourceActionsWrapped actions) {
        final List list = new ArrayList();
        // The ID is added before the request because an indexed add needs an index no greater than
        // the current size. Both inserts succeed only when the ordinals are 0 and 1 in this order.
        list.add(PutAccountGoalEndpoint.PARAM.ID.ordinal(), goalId);
        list.add(PutAccountGoalEndpoint.PARAM.PUT_ACCOUNT_GOAL_REQUEST.ordinal(), new PutAccountGoalRequest(goalName, category, targetAmount, targetDate));
        AccountControllerExtensionKt.updateAccountGoal(this, owner, list, actions);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Returns the last account, in list order, whose savings goal is reached and whose goal id is
     * not among the stored success ids; returns null for a null list or when no account qualifies.
     * Example: if A, B and C all have reached goals and only B's id is stored, the result is C,
     * because the loop keeps overwriting and never breaks.
     */
    public Account findAccountWithGoalNotSaved(List<Account> accounts) {
        if (accounts == null) return null;

        Account account = null;
        Collection<String> goalsShown = goalsSavePrefsHelper.getSuccessGoalsShownFromPrefs();
        List<Account> accountsWithGoals = accounts.stream()
                .filter(acc -> {
                    Account.AccountGoal accountGoal = AccountExtensions.INSTANCE.getSavingsGoal(acc);
                    // Every account that has a savings goal must have a non-null current balance,
                    // since its value is read here.
                    return accountGoal != null && AccountExtensions.INSTANCE.isGoalReached(accountGoal, acc.getCurrentBalance().getValue());
                })
                .collect(Collectors.toList());

        if (!accountsWithGoals.isEmpty()) {
            for (int i = 0; i < accountsWithGoals.size(); i++) {
                Account.AccountGoal accountGoal = AccountExtensions.INSTANCE.getSavingsGoal(accountsWithGoals.get(i));

                // Ids are compared with equals, so a stored id must match exactly, case included.
                if (accountGoal != null && goalsShown.stream().noneMatch(g -> g.equals(accountGoal.getId()))) {
                    account = accountsWithGoals.get(i);
                }
            }
        }

        return account;
    }

    /**
     * Works like findAccountWithGoalNotSaved, but with overdue goals and the times-ran-out ids
     * stored in preferences; it also returns the last qualifying account or null.
     */
    public Account findAccountWithGoalNotRemoved(List<Account> accounts) {
        if (accounts == null) return null;

        Account account = null;
        Collection<String> goalsShown = goalsSavePrefsHelper.getTimesRanOutShownFromPrefs();
        List<Account> accountsWithGoals = accounts.stream()
                .filter(acc -> {
                    Account.AccountGoal accountGoal = AccountExtensions.INSTANCE.getSavingsGoal(acc);
                    return accountGoal != null && AccountExtensions.INSTANCE.isGoalOverdue(accountGoal, acc.getCurrentBalance().getValue());
                })
                .collect(Collectors.toList());

        if (!accountsWithGoals.isEmpty()) {
            for (int i = 0; i < accountsWithGoals.size(); i++) {
                Account acc = accountsWithGoals.get(i);
                Account.AccountGoal accountGoal = AccountExtensions.INSTANCE.getSavingsGoal(acc);

                if (accountGoal != null && goalsShown.stream().noneMatch(g -> g.equals(accountGoal.getId()))) {
                    account = accountsWithGoals.get(i);
                }
            }
        }

        return account;
    }

    public void saveGoalShown(String goalId) {
        goalsSavePrefsHelper.saveGoalShown(goalId);
    }

    public void renameAccount(final LifecycleOwner owner, final String accountId, final String newName, final ResourceActionsWrapped actions) {
        AccountControllerExtensionKt.renameAccount(this, owner, accountId, newName, actions);
    }
}
