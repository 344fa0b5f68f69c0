/*
 * Runs a savings-goal form for an account: it creates, edits or deletes a goal, with the form
 * built from a bundled low-code screen. onCreate copies the serialized view data from the intent
 * into the view model, then initUI builds the views in a coroutine and keeps references to the
 * dropdown, the date picker and the text fields. The first text field is treated as the name and
 * the second as the amount. Every button action passes through onActionHandling, which either
 * starts a routed intent or validates the form and calls the view model, reporting results through
 * wrapped resource callbacks or deleteGoalLiveData.
 */
package com.lornedor.banking.application.banking.account.view.goals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.viewmodel.AccountGoalViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.form.SBSBankingFormTextInput
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalCategory
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.components.molecules.DatePickerListener
import com.lornedor.components.molecules.SBSDatePicker
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.ui.needsImeWorkaround
import com.lornedor.foundation.config.SBSFoundationConfig
import com.lornedor.foundation.data.ResourceActionsWrapped
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.dropdown.DropdownContainerView
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Calendar
import java.util.Locale

class AccountGoalActivity : MainActivity() {
    val viewModel: AccountGoalViewModel by viewModel()
    /**
     * Filled in creation order by initUI. Index 0 is read as the goal name and index 1 as the
     * amount, so the screen must yield at least two text fields.
     */
    private val textFields: MutableList<SBSTextField> = ArrayList()

    /**
     * Both lateinit fields are assigned only if the built screen contains such a view.
     * validateForm, populateFields and getSelectedDate read them, so a screen without one fails at
     * first access.
     */
    private lateinit var dropdownView: DropdownContainerView
    private lateinit var datePickerView: SBSDatePicker
    /**
     * Raw, unformatted amount text, updated only while the amount field has focus. It stays null
     * until the user types or populateFields prefills it, and create or edit is skipped while it
     * is null.
     */
    private var amountValue: String? = null

    /**
     * Handed to the delete action. Each emission first hides the spinner, and LOADING shows it
     * again. A network success tracks the event, shows a message and closes the screen, while
     * ERROR and OFFLINE_ERROR go to different handlers.
     */
    private val deleteGoalLiveData = MutableLiveData<Resource<*>>().also {
        it.observe(this) {
            setLoadingVisible(false)
            when (it.status) {
                Resource.STATUS.LOADED_FROM_NETWORK -> {
                    viewModel.trackDeleteGoalSuccess()
                    showMessage(PACKAGE.BANKING, "accounts_savings_goal_deleted_message")
                    finish()
                }
                Resource.STATUS.ERROR -> {
                    val callback = createGenericErrorHandler()
                    callback(it.error)
                }
                Resource.STATUS.OFFLINE_ERROR -> {
                    handleError(it.error as? SBSFoundationException, PACKAGE.BANKING, it.status)
                }
                Resource.STATUS.LOADING -> {
                    setLoadingVisible(true)
                }
                else -> {}
            }
        }
    }

    /**
     * Discards the left and right padding and forwards only the bottom and top values.
     */
    override fun setBottomLayoutPadding(_leftPadding: Int?, _rightPadding: Int?, _bottomPadding: Int?, _topPadding: Int?) =
        super.setBottomLayoutPadding(null, null, _bottomPadding, _topPadding)

    /**
     * Checks every field rather than stopping at the first failure, so all empty required, enabled
     * fields show their error together.
     */
    private fun validateForm(): Boolean {
        var allFieldOkay = true
        textFields.forEach { textField: SBSTextField ->
            if (textField.isEnabled && textField.isRequired() && textField.textEditText.text.isNullOrEmpty()) {
                textField.showRequiredError()
                allFieldOkay = false
            }
        }
        val categoriesDropdown = dropdownView
        // The category lives on the view model's goal and is set through updateCategory from
        // selectOption or populateFields. When it is missing, the form fails even if every text
        // field passed.
        if (viewModel.viewData.goal?.category == null) {
            categoriesDropdown.setErrorVisible(true)
            return false
        }
        return allFieldOkay
    }

    /**
     * Converts the displayed dd/MM/yyyy text into yyyy-MM-dd for the request. An empty picker
     * gives null, so the goal is sent without an end date.
     */
    private fun getSelectedDate(): String? {
        return if (datePickerView.textEditText.text.isNullOrEmpty()) {
            null
        } else {
            val dateParser = SBSFoundationDate("dd/MM/yyyy")
            dateParser.convertDate(datePickerView.textEditText.text.toString(), "yyyy-MM-dd")
        }
    }

    private fun initUI() {
        // The screen loads asynchronously, so prefilling and amount setup must run inside this
        // block, after the views exist.
        lifecycleScope.launch {
            val screenId = R.raw.savings_goal
            val stickyIds = viewModel.getStickyButtonIds()
            // Identifiers of sticky buttons are removed from the screen's bottom elements.
            val dto = BankingLowcodeHelper.loadScreen(screenId, "savings_goal", this@AccountGoalActivity, bottomIdentifiersToRemove = stickyIds)
            // One object acts as every provider the factory needs. All three button actions route
            // to onActionHandling. A dropdown choice becomes a category whose id is the option's
            // contentDescription, or empty when that is null, and whose name is its label.
            val screenDataProvider = object : ActionScreenDataProvider, DropdownDataProvider, StickyButtonActionDataProvider, ViewModelFactory.ScreenDataProvider {
                override val action: (String) -> Unit = { onActionHandling(it) }
                override val bottomButtonAction: (String) -> Unit = { onActionHandling(it) }
                override val topButtonAction: (String) -> Unit = { onActionHandling(it) }
                override fun selectOption(identifier: String, option: AutoCompleteItem) {
                    val accountGoalCategory = AccountGoalCategory(option.contentDescription ?: "", option.showLabel)
                    viewModel.updateCategory(accountGoalCategory)
                }
            }
            val bankingViewModelFactory = BankingViewModelFactory(this@AccountGoalActivity, screenDataProvider)
            val viewGroup = blurContainer
            dto?.contents?.let { contents ->
                viewGroup?.removeAllViews()
                bankingViewModelFactory.createViews(contents).forEach {
                    addViewWithMargins(it)
                    // A spacer follows every generated view.
                    addViewWithMargins(this@AccountGoalActivity.createSpace())
                    if (it is DropdownContainerView) {
                        dropdownView = it
                    }
                    if (it is SBSTextField) {
                        textFields.add(it)
                    }
                    if (it is SBSDatePicker) {
                        datePickerView = it
                        datePickerView.refreshText()
                        datePickerView.setDatePickerListener(object : DatePickerListener {
                            override fun onDateChanged(selectedCalendar: Calendar?) {}
                            // Writes the picked day as dd/MM/yyyy, the same pattern
                            // getSelectedDate parses back.
                            override fun onDateSelected(calendar: Calendar?) {
                                calendar?.run {
                                    val dateFormatter = SBSFoundationDate()
                                    datePickerView.textEditText.setText(dateFormatter.formatTimestamp(this.time.time, "dd/MM/yyyy"))
                                }
                            }
                        })
                    }
                }
            }
            // Prefilling happens only when an existing goal was passed in, which is the edit case.
            if (viewModel.viewData.goal != null) {
                populateFields()
            }
            // Bottom elements use the same factory, so their buttons also reach onActionHandling.
            dto?.bottomElements?.let { bottomElements ->
                bankingViewModelFactory.createViews(bottomElements).forEach {
                    addBottomView(it)
                }
            }

            header?.apply {
                setSupportActionBar(this)
                dto?.header?.run { HeaderModel(PACKAGE.BANKING, this@apply, context, this).render() }
                this.setNavigationIconByString("outline_arrow_back_24")
                this.setNavigationOnClickListener {
                    onBackPressedDispatcher.onBackPressed()
                }
            }
            // Requires a second text field. The amount setup depends on the account currency
            // resolved by the view model.
            configureAmountInput(textFields[1])
        }
    }

    /**
     * A missing or unreadable extra is logged and the activity finishes. Otherwise the view
     * model's data is replaced wholesale.
     */
    private fun readArguments() {
        val viewData: AccountGoalViewModel.AccountGoalViewData? =
            intent.getSerializableExtraCompat("key_account_goal", AccountGoalViewModel.AccountGoalViewData::class.java)
        if (viewData == null) {
            SBSLogger.error("AccountGoalActivity", "AccountGoalViewData data not provided. Finishing Activity")
            finish()
            return
        }
        viewModel.replaceViewData(viewData)
    }

    /**
     * A routed intent takes priority and ends handling. Because of short-circuit evaluation,
     * validateForm runs only when the action name matches create or edit.
     */
    private fun onActionHandling(action: String) {
        RoutingActionIntent.getIntent(this, action)?.let {
            startActivity(it)
            return
        }
        if (action == RoutingActionIntent.ACTION.CREATE_GOAL.actionName && validateForm()) {
            val handleErrorsCallback: ((Throwable?) -> Unit) = createGenericErrorHandler()
            // Success tracks the event when a response exists, shows a confirmation and finishes.
            // Errors go to the generic handler, and the third handler passes a new Throwable to
            // the package error handler. The two loading hooks toggle the spinner.
            val callback: ResourceActionsWrapped<AccountGoalResponse> = ResourceActionsWrapped(this,
                { response ->
                    response?.let { viewModel.trackCreateSavingsGoalSuccess(it) }
                    showMessage(PACKAGE.BANKING, "accounts_savings_goal_added_message")
                    finish()
                },
                handleErrorsCallback,
                { getErrorHandler(PACKAGE.BANKING).invoke(Throwable()) },
                onLoading = { setLoadingVisible(true) },
                onFinishLoading = { setLoadingVisible(false) })
            // The post is skipped without any message when no amount is held or the account has no
            // currency. The currency comes from the account, and the amount is parsed from the raw
            // text.
            if (amountValue != null && viewModel.getAccount()?.currency != null) {
                viewModel.trackCreateSavingsGoalStep()
                viewModel.postGoal(this,
                    name = textFields[0].textEditText.text.toString(),
                    amount = AmountEntity(viewModel.getAccount()?.currency!!, viewModel.parseAmount(amountValue!!)),
                    formattedEndDate = getSelectedDate(),
                    actions = callback)
            }
        }
        if (action == RoutingActionIntent.ACTION.EDIT_GOAL.actionName && validateForm()) {
            val callback: ResourceActionsWrapped<AccountGoalResponse> = ResourceActionsWrapped(this,
                { response ->
                    response?.let { viewModel.trackUpdateGoalSuccess(it) }
                    showMessage(PACKAGE.BANKING, "accounts_savings_goal_updated_message")
                    finish()
                },
                this.createGenericErrorHandler(),
                { getErrorHandler(PACKAGE.BANKING).invoke(Throwable()) },
                onLoading = { setLoadingVisible(true) },
                onFinishLoading = { setLoadingVisible(false) })
            // Editing also needs the goal id, and it takes the currency from the goal's existing
            // amount rather than from the account.
            if (viewModel.viewData.goal?.id != null && amountValue != null && viewModel.viewData.goal?.amount?.currency != null) {
                viewModel.trackUpdateGoalStep()
                viewModel.editGoal(this,
                    id = viewModel.viewData.goal?.id!!,
                    name = textFields[0].textEditText.text.toString(),
                    amount = AmountEntity(viewModel.viewData.goal?.amount?.currency!!, viewModel.parseAmount(amountValue!!)),
                    formattedEndDate = getSelectedDate(),
                    actions = callback)
            }
        }
        if (action == RoutingActionIntent.ACTION.ACCOUNT_GOAL_DELETE.actionName) {
            viewModel.trackDeleteGoalStep01()
            // Deletion waits for confirmation in a flyout, and its result arrives through
            // deleteGoalLiveData.
            DeleteGoalFlyout(this, viewModel.getDeleteGoalAction(this, deleteGoalLiveData)).show(lifecycleScope)
        }
    }

    /**
     * Only SBSFoundationException instances are handled, and any other error or null is ignored.
     */
    private fun createGenericErrorHandler(): (Throwable?) -> Unit = { error: Throwable? ->
        (error as? SBSFoundationException)?.let {
            handleError(it, PACKAGE.BANKING)
        }
    }

    /**
     * The stored category id is matched against the configured (id, label key) pairs. On a match,
     * the label is localized and both the dropdown and the view model are updated. With no match,
     * neither is changed.
     */
    private fun populateFields() {
        viewModel.viewData.goal?.category?.let { goalCategory ->
            val configUtil = SBSFoundationConfig(this@AccountGoalActivity)
            val categories: List<Pair<String, String>> = configUtil.getCategoriesData()
            categories.firstOrNull { category -> goalCategory.id == category.first }?.let { category ->
                val localizedCategoryName = BankingLowcodeHelper.localizeText(category.second)
                val item = AutoCompleteItem().apply {
                    this.contentDescription = category.first
                    this.showLabel = localizedCategoryName
                }
                dropdownView.setSelectedValue(item)
                val accountGoalCategory = AccountGoalCategory(category.first, localizedCategoryName)
                viewModel.updateCategory(accountGoalCategory)
            }
        }
        textFields[0].textEditText.setText(viewModel.viewData.goal?.name)
        viewModel.viewData.goal?.amount?.value?.let { value ->
            amountValue = value.toString()
            textFields[1].textEditText.setText(SBSBankingFormTextInput.formatCurrency(value))
        }
        // Reverses getSelectedDate by converting yyyy-MM-dd from the goal into the dd/MM/yyyy
        // display pattern, or clears the text when there is no end date.
        val endDate = viewModel.viewData.goal?.endDate
        val sbsEndDate = if (endDate != null) {
            val dateParser = SBSFoundationDate("yyyy-MM-dd")
            dateParser.convertDate(endDate, "dd/MM/yyyy")
        } else null
        datePickerView.textEditText?.setText(sbsEndDate)
    }

    /**
     * On blur, spaces are stripped and the text is reformatted with the currency. On focus, the
     * raw amountValue is restored.
     */
    private fun setAmountEditTextListener(textField: SBSTextField, currency: String) {
        textField.textEditText.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                textField.setText(SBSBankingFormTextInput.formatAmountWithCurrency(amount = textField.textEditText.text.toString().replace(" ", ""), currency = currency))
            } else {
                amountValue?.let {
                    textField.setText(it)
                }
            }
        }
        textField.textEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The focus check stops the formatted text written on blur from overwriting the raw
            // amount, since the field has already lost focus when that text is set.
            override fun afterTextChanged(s: Editable?) {
                if (textField.textEditText.hasFocus()) {
                    amountValue = textField.textEditText.text.toString()
                }
            }
        })
    }

    private fun configureAmountInput(textField: SBSTextField) {
        textField.setInputType(SBSTextField.SBSTextFieldInputType.AMOUNT)
        // Only the language is compared, so any English locale gets '.' and every other language
        // gets ',' unless the IME workaround applies.
        val localeLanguage = Locale.getDefault().language
        val separator: Char
        // Decimal point for English or where the workaround is needed, comma otherwise
        val keystrokesList = if (localeLanguage == "en" || needsImeWorkaround(textField.context)) {
            separator = '.'
            "0123456789."
        } else {
            separator = ','
            "0123456789,"
        }
        // DigitsKeyListener accepts only the listed characters, so digits and the chosen separator
        // are the only input allowed.
        textField.textEditText.keyListener = DigitsKeyListener.getInstance(keystrokesList)
        // The decimal watcher limits fraction digits to the currency's count. It and the focus
        // formatting are installed only when the account currency is known.
        viewModel.getAccount()?.currency?.let { currency ->
            textField.textEditText.addTextChangedListener(SBSBankingFormTextInput.DecimalDigitsTextWatcher(
                textField.textEditText,
                Amount.getCurrencyFractionDigits(currency),
                separator))
            setAmountEditTextListener(textField, currency)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initUI, which reads viewModel.viewData to decide whether to prefill.
        readArguments()
        initUI()
    }

    override fun onResume() {
        super.onResume()
        // Tracked on every resume, not only on first display.
        trackEvent("savings_goal")
    }

    companion object {
        /**
         * Both factories build intents for goal-outcome screens and return null when no intent is
         * built for the action. Each adds the screen name, its raw resource, the goal under a
         * fixed key and the account id. They differ only in action, screen name and resource.
         */
        fun createGoalAchievedIntent(accountId: String, accountGoal: Account.AccountGoal, context: Context): Intent? {
            return RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.GOAL_ACHIEVED)?.apply {
                putExtra("screen_name", "goal_success")
                putExtra("screen_resource_default_id", R.raw.goal_success)
                putExtra("accounts.accounts.goal_name", accountGoal)
                putExtra("account_id", accountId)
            }
        }

        fun createGoalNotAchievedIntent(accountId: String, accountGoal: Account.AccountGoal, context: Context): Intent? {
            return RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.GOAL_NOT_ACHIEVED)?.apply {
                putExtra("screen_name", "goal_time_ran_out")
                putExtra("screen_resource_default_id", R.raw.goal_time_ran_out)
                putExtra("accounts.accounts.goal_name", accountGoal)
                putExtra("account_id", accountId)
            }
        }
    }
}
