/*
 * Shows a vertical list of transfer-type menus, built from the configured categories and from the
 * payment types that a shared view model loads. When the view is attached, it asks for accounts. A
 * successful accounts result starts the payment-type load, and a successful payment-type result
 * rebuilds the menu from the latest value of both. Observers are removed when the view leaves the
 * window and added again when it returns. Tapping an item opens either the internal transfer
 * screen or payment details.
 */
package com.lornedor.dbs.app.custom.transferlist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner

import com.google.gson.Gson
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.core.common.external.navigation.Destination
import com.lornedor.banking.core.common.external.navigation.SdkExternalNavigator
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.error.ErrorHandlerRouter
import com.lornedor.foundation.common.error.ErrorHandlerRouterImpl
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.LinearLayoutWidget
import com.lornedor.foundation.lowcode.view.menu.MenuListModel

@SuppressLint("ViewConstructor")
class TransferListWidget(
    dto: SBSDesignElementDTO,
    context: Context
) : LinearLayoutWidget(context), ErrorHandlerRouter {

    /**
     * Every ErrorHandlerRouter call is forwarded to this instance, which receives the activity
     * context in init.
     */
    private val errorHandler = ErrorHandlerRouterImpl()

    /**
     * The design element's props arrive as JSON and give the category and rule layout that
     * buildCategories follows.
     */
    private val props: TransferTypeListProps = Gson().fromJson(dto.props, TransferTypeListProps::class.java)
    /**
     * Comes from the activity's ViewModelProvider, so widgets in the same activity share one
     * instance and its loaded results.
     */
    private var viewModel: TransferListWidgetViewModel =ViewModelProvider(context as AppCompatActivity)[TransferListWidgetViewModel::class.java]
    /**
     * Set once payment types load, and never cleared here, so later attaches do not start the
     * accounts request again.
     */
    private var paymentTypesLoaded = false
    private val observerOwner: LifecycleOwner

    private val accountsObserver = Observer<Result<*>?> {
        // An error whose exception is not an SBSFoundationException is dropped with no handling.
        when (val result = it) {
            is Result.Success<*> -> {
                // Payment types are requested only after accounts succeed, so the menu always has
                // both results to work from.
                viewModel.loadPaymentTypes()
            }
            is Result.Error -> {
                (result.exception as? SBSFoundationException)?.let { exception ->
                    handleError(exception,LowCodeController.PACKAGE.BANKING)
                }
            }
            // No result (no access token) leaves the widget as it is.
            null -> {}
        }
    }

    private val paymentTypesObserver = Observer<Result<*>?> {
        when (val result = it) {
            is Result.Success<*> -> {
                // The flag is set before building so a later attach skips loadAccounts; buildMenu
                // reads both LiveData values itself rather than this result.
                paymentTypesLoaded = true
                buildMenu()
            }
            is Result.Error -> {
                (result.exception as? SBSFoundationException)?.let { exception ->
                    handleError(exception,LowCodeController.PACKAGE.BANKING)
                }
            }
            // No result (no access token) leaves the widget as it is.
            null -> {}
        }
    }

    init {
        layoutParams=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation=LinearLayout.VERTICAL
        setContextForErrorHandling(context)

        val lifecycleOwner: LifecycleOwner
        // Both the view model and the lifecycle owner come from the activity, so any other context
        // ends construction with an exception.
        if (context is AppCompatActivity) {
            lifecycleOwner=context
        } else
            throw IllegalStateException("Context must be an AppCompatActivity")
        // Use AppCompatActivity context for ViewModelProvider regardless
        viewModel=ViewModelProvider(context).get(TransferListWidgetViewModel::class.java)

        // Use the view's LifecycleOwner, falling back to context
        val effectiveLifecycleOwner=findViewTreeLifecycleOwner()?:lifecycleOwner
        // Kept so onAttachedToWindow registers again against the same owner that init used.
        observerOwner=effectiveLifecycleOwner

        // Register observers immediately
        viewModel.accountsLiveData.observe(effectiveLifecycleOwner,accountsObserver)
        // LiveData ignores a second observe of the same observer with the same owner, so the first
        // attach does not add duplicates.
        viewModel.paymentTypesLiveData.observe(effectiveLifecycleOwner,paymentTypesObserver)
    }

    /**
     * Picks the target from the item's action type: an internal transfer goes through the SDK
     * navigator, and any other type opens payment details with the item's reference as the payment
     * type id.
     */
    private fun navigate(menu : SBSNavigationElementDTO){
        when (menu.actionType) {
            "Internal_transfer" -> {
                (SdkExternalNavigator.create().navigate(context, Destination.InternalTransferDestination) as? Intent)?.let { intent ->
                    context.startActivity(intent)
                }
            } else -> {
        // With no reference, or if no intent is built, the tap does nothing.
        menu.reference?.let {
            RoutingActionIntent.buildIntentForAction(context,RoutingActionIntent.ACTION.PAYMENT_DETAILS)?.let { intent ->
                intent.putExtra("key_payment_type_id_without_beneficiary", it)
                context.startActivity(intent)
            }
        }
    }
        }
    }

    /**
     * Called from init, before any observer can report an error, so the router already has a
     * context.
     */
    fun setContextForErrorHandling(context: Context) = errorHandler.setContext(context)
    override fun setStatusForErrorHandling(status: Resource.STATUS, sbsFoundationException: SBSFoundationException?, packageName: LowCodeController.PACKAGE) =
        errorHandler.setStatusForErrorHandling(status, sbsFoundationException, packageName)
    override fun handleError(sbsFoundationException: SBSFoundationException?, packageName: LowCodeController.PACKAGE, status: Resource.STATUS?) =
        errorHandler.handleError(sbsFoundationException, packageName, status)
    override fun getErrorScreenIntent(sbsFoundationException: SBSFoundationException?, packageName: LowCodeController.PACKAGE, status: Resource.STATUS?) =
        errorHandler.getErrorScreenIntent(sbsFoundationException, packageName, status)

    fun buildMenu() {
        // Each call rebuilds from scratch, and clearing first keeps repeated calls from stacking
        // menus.
        removeAllViews()
        // Only the size of this list matters later, and a missing or failed result counts as no
        // accounts; for example, with one account any Internal_transfer types are hidden.
        val accountCount = (viewModel.accountsLiveData.value as? Result.Success<*>)?.data as List<*>? ?: emptyList<Any>()
        val paymentTypes = (viewModel.paymentTypesLiveData.value as? Result.Success<*>)?.data as List<PaymentTypesResponse.PaymentTypesData>? ?: emptyList()
        val categories = viewModel.buildCategories(accountCount, paymentTypes,props)
        val menu = categories.map { viewModel.toDesignElement(it) }
        // Each menu item's tap is routed to navigate through this provider.
        val dataProvider = TransferListDataProvider(::navigate)

        menu.forEach {
            addView(MenuListModel(LowCodeController.PACKAGE.BANKING, it, context,dataProvider).createView())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observers are removed on detach, so they are registered again here.
        viewModel.accountsLiveData.observe(observerOwner,accountsObserver)
        viewModel.paymentTypesLiveData.observe(observerOwner,paymentTypesObserver)
        // After a successful load, reattaching relies on that cached delivery instead of a new
        // request.
        if (!paymentTypesLoaded) {
            // Fetch accounts, which will trigger loading payment types on success
            viewModel.loadAccounts()
        }
    }

    override fun onDetachedFromWindow() {
        // Once removed, a detached view no longer reacts to results, while the view model and its
        // data stay with the activity.
        viewModel.accountsLiveData.removeObserver(accountsObserver)
        viewModel.paymentTypesLiveData.removeObserver(paymentTypesObserver)
        super.onDetachedFromWindow()
    }
}
