/*
 * Holds the state of a single savings-goal form and turns it into goal create, edit and delete
 * calls on AccountController. The view data is set with replaceViewData, and every method that
 * reads it fails before that call. After that, each change swaps in a copied AccountGoalViewData
 * instead of changing fields in place. updateCategory creates the goal, and postGoal or editGoal
 * then add the entered fields and hand them to the controller. The tracking methods send click
 * events through an AnalyticsController that Koin injects lazily.
 */
package com.lornedor.banking.application.banking.account.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.annotations.SerializedName
import com.lornedor.banking.application.analytics.AccountsAnalyticsCategory
import com.lornedor.banking.application.analytics.AccountsAnalyticsEvent
import com.lornedor.banking.application.analytics.AccountsAnalyticsEventAction
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalCategory
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.ResourceActionsWrapped
import java.io.Serializable
import java.util.Locale
import kotlin.Lazy
import org.jetbrains.annotations.Nullable
import org.koin.java.KoinJavaComponent

class AccountGoalViewModel(private val accountController: AccountController) : ViewModel() {

    companion object {}

    /**
     * This is lateinit, so any read before replaceViewData throws
     * UninitializedPropertyAccessException. That includes the delete closure, getStickyButtonIds
     * and the delete tracking methods.
     */
    lateinit var viewData: AccountGoalViewData

    /**
     * It implements java.io.Serializable, and its goal field holds a CustomAccountGoal, which is
     * Serializable as well.
     */
    data class AccountGoalViewData(
        var accountId: String,
        var goal: CustomAccountGoal?
    ) : Serializable

    data class CustomAccountGoal(
        val id: String = "",
        val name: String = "",
        val category: AccountGoalCategory? = null,
        val amount: AmountEntity? = null,
        @SerializedName("end_date") @Nullable
        val endDate: String? = null
    ) : Serializable

    /**
     * Koin resolves this Lazy on its first value read, which happens on the first tracking call. A
     * view model that never tracks never looks it up.
     */
    private val analyticsController: Lazy<AnalyticsController> =
        KoinJavaComponent.inject(AnalyticsController::class.java)

    /**
     * The view data is replaced as a whole and not merged, so any goal built so far is discarded.
     */
    fun replaceViewData(data: AccountGoalViewData) {
        this.viewData = data
    }

    private fun updateCustomGoal(
        id: String = "",
        name: String = "",
        amount: AmountEntity? = null,
        formattedEndDate: String? = null
    ) {

        // When goal is null the safe-call copy leaves it null, so nothing is stored and
        // postGoal/editGoal only log an error; updateCategory is the only place that creates a
        // goal. Category is not passed, so the one already chosen is kept.
        viewData = viewData.copy(
            goal = viewData.goal?.copy(
                id = id,
                name = name,
                amount = amount,
                endDate = formattedEndDate
            )
        )
    }

    /**
     * The id is stored as an empty string here, so a goal created this way keeps id "" until
     * replaceViewData supplies one.
     */
    fun postGoal(
        lifecycleOwner: LifecycleOwner,
        name: String,
        amount: AmountEntity,
        formattedEndDate: String?,
        actions: ResourceActionsWrapped<AccountGoalResponse>
    ) {
        updateCustomGoal(id = "", name = name, amount = amount, formattedEndDate = formattedEndDate)

        val goal = viewData.goal
        // A request is sent only when a goal exists and the account's currency is non-blank. In
        // every other case, including when getAccount returns null, only an error is logged.
        if (goal != null && !accountController.getAccount()?.currency.isNullOrBlank()) {
            // The currency comes from the account, not from the amount argument. For example, an
            // entered amount of USD 500 on a EUR account is sent as EUR 500. The end date is
            // passed through formatDate with yyyy-MM-dd as both input and output pattern and an
            // English locale, and a null date stays null.
            accountController.postGoal(
                lifecycleOwner,
                goal.name,
                goal.category,
                AmountEntity(
                    currency = accountController.getAccount()?.currency!!,
                    value = viewData.goal?.amount?.value!!
                ),
                goal.endDate?.let { endDate ->
                    SBSFoundationDate().formatDate(endDate, "yyyy-MM-dd", Locale.ENGLISH, "yyyy-MM-dd")
                },
                actions
            )
        } else
            SBSLogger.instance.error("AccountGoalViewModel", "postGoal(): cannot put goal missing data.")

    }

    /**
     * The id, name, category and end date are read back from the goal after updateCustomGoal runs.
     * The amount argument itself is sent.
     */
    fun editGoal(
        lifecycleOwner: LifecycleOwner,
        id: String,
        name: String,
        amount: AmountEntity,
        formattedEndDate: String?,
        actions: ResourceActionsWrapped<AccountGoalResponse>
    ) {

        updateCustomGoal(id = id, name = name, amount = amount, formattedEndDate = formattedEndDate)
        // Unlike postGoal, no account currency is required; the entered amount is sent as given.
        if (viewData.goal != null) {
            accountController.putGoal(
                lifecycleOwner,
                viewData.goal?.id,
                viewData.goal?.name,
                viewData.goal?.category,
                amount,
                viewData.goal?.endDate?.let { endDate ->
                    SBSFoundationDate().formatDate(endDate, "yyyy-MM-dd", Locale.ENGLISH, "yyyy-MM-dd")
                },
                actions
            )
        } else
            SBSLogger.instance.error("AccountGoalViewModel", "editGoal(): cannot edit goal missing data.")
    }

    /**
     * The returned closure reads the goal id when it is invoked, not when it is built. Changes to
     * viewData in between are therefore seen. Only a null goal or null id leads to the error log.
     * An empty id is still passed to deleteAccountGoal.
     */
    fun getDeleteGoalAction(lifecycleOwner: LifecycleOwner, liveData: MutableLiveData<*>): () -> Unit {
        return {
            viewData.goal?.id?.let { goalId ->
                accountController.deleteAccountGoal(lifecycleOwner, goalId, liveData)
            } ?: SBSLogger.instance.error("AccountGoalViewModel", "deleteGoal(): cannot delete for null goal/id.")
        }
    }

    /**
     * This is the only read of the lazy controller, so every tracking method goes through it.
     */
    private fun getAnalyticsController(): AnalyticsController {
        return analyticsController.value
    }

    /**
     * The call is passed straight to the controller. postGoal calls the controller's getAccount
     * itself and does not go through this method.
     */
    fun getAccount(): Account? {
        return accountController.getAccount()
    }

    /**
     * Commas are replaced with dots before Amount.Builder parses the text. For example, "12,5"
     * becomes "12.5" and yields 12.5.
     */
    fun parseAmount(amount: String): Double {
        return Amount.Builder().setAmountFromText(
            amount.replace(',', '.')
        ).build().value
    }

    /**
     * Each call returns a new single-element list. A null goal gives "edit-goal-sticky-button",
     * and any goal gives "create-goal-sticky-button".
     */
    fun getStickyButtonIds(): List<String> = ArrayList<String>().also {
        if (viewData.goal == null) {
            it.add("edit-goal-sticky-button")
        } else {
            it.add("create-goal-sticky-button")
        }
    }

    // Builder methods
    fun updateCategory(category: AccountGoalCategory) {
        // With no goal yet, a new one is made with an empty id and name, so this must run before
        // postGoal or editGoal can send anything.
        viewData = viewData.copy(
            goal = viewData.goal?.copy(category = category) ?: CustomAccountGoal(category = category)
        )
    }

    // Analytics methods
    fun trackCreateSavingsGoalStep() {
        // This event carries no attribute map, unlike the success events.
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AccountsAnalyticsEvent.CreateSavingsGoalStep01,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.SavingsGoal
            )
        )
    }

    /**
     * All five attributes are taken from the server response, not from viewData. They therefore
     * reflect what was stored, such as the category's enum name.
     */
    fun trackCreateSavingsGoalSuccess(goalResponse: AccountGoalResponse) {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AccountsAnalyticsEvent.CreateSavingsGoalSuccess,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.SavingsGoalAdded,
                mapOf(
                    Pair("goal_name", goalResponse.name),
                    Pair("goal_category", goalResponse.category.name),
                    Pair("goal_deadline", goalResponse.endDate),
                    Pair("amount", goalResponse.amount.value),
                    Pair("currency", goalResponse.amount.currency)
                )
            )
        )
    }

    /**
     * The goal name comes from viewData, so it is null when no goal is set.
     */
    fun trackDeleteGoalStep01() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AccountsAnalyticsEvent.DeleteSavingsGoalStep01,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.SavingsGoal,
                mapOf(
                    Pair("goal_name", viewData.goal?.name),
                )
            )
        )
    }

    /**
     * This event matches step 01 except that it uses the DeleteGoal action. It also reads the name
     * from viewData.
     */
    fun trackDeleteGoalStep02() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AccountsAnalyticsEvent.DeleteSavingsGoalStep02,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.DeleteGoal,
                mapOf(
                    Pair("goal_name", viewData.goal?.name),
                )
            )
        )
    }

    /**
     * This reads viewData at call time. If the goal has been cleared from viewData before this
     * runs, the name sent is null.
     */
    fun trackDeleteGoalSuccess() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AccountsAnalyticsEvent.DeleteSavingsGoalSuccess,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.SavingsGoalDeleted,
                mapOf(
                    Pair("goal_name", viewData.goal?.name),
                )
            )
        )
    }

    /**
     * This is sent without attributes. The update success event later adds the goal name.
     */
    fun trackUpdateGoalStep() {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AccountsAnalyticsEvent.UpdateSavingsGoalStep01,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.SavingsGoal
            )
        )
    }

    /**
     * Only the name from the response is sent. Category, date and amount are left out, unlike the
     * create success event.
     */
    fun trackUpdateGoalSuccess(goalResponse: AccountGoalResponse) {
        getAnalyticsController().trackEvent(
            ClickActionEvent(
                AccountsAnalyticsEvent.UpdateSavingsGoalSuccess,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.SavingsGoal),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.SavingsGoalUpdated,
                mapOf(
                    Pair("goal_name", goalResponse.name)
                )
            )
        )
    }

}
