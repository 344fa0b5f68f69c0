/*
 * Drives the add, confirm and delete payee screens by passing requests to FinanceController and
 * turning its Resource results into observable state. Each request creates a fresh MutableLiveData
 * and attaches an observer tied to the caller's LifecycleOwner before the controller is called.
 * handleAddPayeeResult and handleAttributesResult then map each status into addPayeeResult or
 * payeeAttributes, plus a one-off error event. The confirmable-operation callbacks publish the
 * response state through confirmationMessage. paymentTypeId and paymentType are plain mutable
 * fields that the screen must set before loadPayeeAttributes, getInfoPanels or the tracking calls
 * read them.
 */
package com.lornedor.banking.application.banking.payees.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventAction
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventName
import com.lornedor.banking.application.analytics.PaymentsAnalyticsCategory
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesData
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.banking.core.banking.transfer.internal.PaymentsDetailsExtensions
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import org.koin.java.KoinJavaComponent

class PayeeViewModel : ConfirmableActionViewModel() {
    /**
     * Only confirmPayee's error callbacks invoke this; while it is null those errors are dropped.
     */
    var listener: AddPayeeListener? = null
    /**
     * Holds the response of the last addPayee, or null after an error or any non-loaded status.
     */
    val addPayeeResult = MutableLiveData<PaymentsDetailsResponse?>()
    val payeeAttributes = MutableLiveData<List<AttributesData>?>()
    /**
     * Passed unchanged to getPayeeAttributes and sent as payment_type_id in the add-payee
     * analytics events.
     */
    var paymentTypeId: String = ""
    /**
     * Compared against "P2P" in getInfoPanels.
     */
    var paymentType: String = ""
    var paymentTypeCurrency: String = ""
    /**
     * Every use goes through ?., so if this were null, requests would silently not be sent and no
     * LiveData would change.
     */
    private var financeController: FinanceController? = FinanceController()
    /**
     * Receives the whole failed Resource on ERROR or OFFLINE_ERROR, so the screen can read the
     * error while payeeAttributes is cleared.
     */
    val attributesErrorEvent = SingleLiveEvent<Resource<*>>()
    val addPayeeErrorEvent = SingleLiveEvent<Resource<*>>()

    /**
     * Handed straight to FinanceController.deletePayee; this class only exposes it and never maps
     * its statuses.
     */
    val payeeDeleteData = MutableLiveData<Resource<*>>()
    /**
     * Written by flowCompleted and flowFailed; exposed read-only through confirmationMessage.
     */
    private val confirmationMessageMutable = MutableLiveData<String?>()

    //region ConfirmableOperations.ViewModel
    override fun requestCode(parameters: ConfirmableCodeParameters) {
        // Only logs; the empty-string tag covers a null simpleName.
        SBSLogger.debug(PayeeViewModel::class.simpleName ?: "", "requestCode")
    }

    /**
     * Success and failure both publish the same state string, so observers must tell them apart by
     * its value; it becomes null if data or attributes is missing.
     */
    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        confirmationMessageMutable.value = confirmableResponse?.data?.attributes?.state
    }

    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        confirmationMessageMutable.value = confirmableResponse?.data?.attributes?.state
    }

    override fun flowConfirmed(
        actionID: String,
        authCode: String,
        response: ConfirmableResponse?
    ) {
        // Only logs; the auth code and response are not used here.
        SBSLogger.debug(PayeeViewModel::class.simpleName ?: "", "flowConfirmed")
    }

    val confirmationMessage: LiveData<String?>
        get() {
            return confirmationMessageMutable
        }


    /**
     * The observer is attached before the controller call so no result it posts is missed. Only
     * the generic and offline error callbacks are wired, so a successful confirmation never
     * reaches listener. The cast only widens the type parameter to fit observeWithCallbacks and
     * cannot fail at runtime because generics are erased. The error is read from
     * confirmPayee.value when the callback runs; as? yields null when it is not an
     * SBSFoundationException.
     */
    fun confirmPayee(
        id: String,
        lifecycle: LifecycleOwner,
        manager: ConfirmableActionManager,
        confirmPayee: MutableLiveData<Resource<*>> = MutableLiveData(),
    ) {
        (confirmPayee as MutableLiveData<Resource<Any?>>).observeWithCallbacks(
            lifecycle,
            onGenericError = {
                listener?.onAddPayeeResult(
                    Resource.STATUS.ERROR,
                    confirmPayee.value?.error as? SBSFoundationException
                )
            },
            onOfflineError = {
                listener?.onAddPayeeResult(
                    Resource.STATUS.OFFLINE_ERROR,
                    confirmPayee.value?.error as? SBSFoundationException
                )
            }
        )

        financeController?.confirmPayee(
            id,
            manager,
            lifecycle,
            confirmPayee
        )
    }

    fun deletePayee(
        id: String?,
        confirmableActionManager: ConfirmableActionManager,
        lifecycleOwner: LifecycleOwner
    ) {
        // With a null id nothing is sent and payeeDeleteData keeps its previous value.
        id?.let {
            financeController?.deletePayee(
                it,
                confirmableActionManager,
                lifecycleOwner,
                payeeDeleteData,
                SingleLiveEvent()
            )
        }
    }

    //endregion
    private val analyticsLazy = KoinJavaComponent.inject<AnalyticsController>(AnalyticsController::class.java)
    /**
     * Resolved from Koin on first access, so the view model can be built without the analytics
     * controller ready; every track method goes through this.
     */
    private val analyticsController: AnalyticsController
        get() = analyticsLazy.value


    //region Attributes
    /**
     * Function that receives an arrayList from attributes and return the value associated to a given key
     */
    fun findAttributeValue(defaultAttributes: ArrayList<Attributes>?, key: String): String? {
        // Returns the defaultValue of the first attribute whose apiKey matches. The result is null
        // when the list is null, no key matches, or the match has no default.
        return defaultAttributes?.find { it.apiKey == key }?.defaultValue ?: null
    }
    //endregion

    //region Information Panels
    /**
     * Returns the visible information panels according to the payment type created.
     */
    fun getInfoPanels(): List<String> {
        // With paymentType "P2P" the list is empty. Any other value gives
        // ["info-panel-information"].
        val panels = mutableListOf<String>()
        if (paymentType != "P2P") {
            panels.add("info-panel-information")
        }


        return panels
    }

    //endregion
    /**
     * Copies every included attribute, filling its default value from the payee details.
     */
    fun buildCustomAttributes(response: PaymentsDetailsResponse): ArrayList<Attributes> {
        val attributes = arrayListOf<Attributes>()
        // Only included entries of type "attributes" with non-null attributes are copied, in
        // response order. Other included types are skipped.
        response.included.filter { it.type == "attributes" }.forEach { includedObject ->
            includedObject.attributes?.let { attribute ->
                val apiKey = attribute.apiKey
                // Standard-category attributes take their value from the payee's attribute map
                // keyed by apiKey. For example, apiKey "iban" reads data.attributes["iban"].
                val value = if (attribute.isStandardCategory()) {
                    response.data?.attributes?.get(apiKey)
                } else {
                    // Other attributes take the value of the first custom field whose name equals
                    // apiKey. A missing data, a null field list or no match gives null.
                    response.data?.let { data ->
                        with(PaymentsDetailsExtensions) { data.getCustomFields() }
                            ?.firstOrNull {
                                it.name == apiKey
                            }
                            ?.value
                    }
                }
                // copy keeps every other property but always replaces defaultValue, so an
                // attribute with no value found ends up with a null default even if it had one
                // before.
                val newAttribute =
                    attribute.copy(defaultValue = value?.toString())
                attributes.add(newAttribute)
            }
        }
        return attributes
    }

    //region AddPayee

    /**
     * Retrieves the payee attributes for the current payment type.
     * @param lifecycleOwner LifeCycle owner from view
     */
    fun loadPayeeAttributes(lifecycleOwner: LifecycleOwner) {
        // A new LiveData and observer on every call. The observer is removed when lifecycleOwner
        // is destroyed, so repeated calls do not pile up beyond that lifecycle.
        val data = MutableLiveData<Resource<*>>()
        data.observe(lifecycleOwner) { resource ->
            handleAttributesResult(resource)
        }
        financeController?.getPayeeAttributes(paymentTypeId, lifecycleOwner, data)
    }


    /**
     * The cast throws ClassCastException if a loaded Resource carries data of another type. A null
     * data value simply clears the result.
     */
    fun handleAddPayeeResult(it: Resource<*>) {
        when (it.status) {
            Resource.STATUS.LOADED_FROM_CACHE, Resource.STATUS.LOADED_FROM_NETWORK -> {
                addPayeeResult.value = it.data as PaymentsDetailsResponse?
            }
            Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                // The event is set before the result is cleared, so the error Resource is
                // available when observers of addPayeeResult react to null.
                addPayeeErrorEvent.value = it
                addPayeeResult.value = null
            }
            else -> {
                // Any other status, such as one reported while a request is in progress, also
                // clears the result.
                addPayeeResult.value = null
            }
        }
    }

    fun handleAttributesResult(it: Resource<*>) {

        when (it.status) {
            // If a loaded Resource has null data, the let is skipped and payeeAttributes keeps its
            // previous list rather than being cleared.
            Resource.STATUS.LOADED_FROM_CACHE, Resource.STATUS.LOADED_FROM_NETWORK -> {
                (it.data as AttributesResponse?)?.let { response ->
                    payeeAttributes.value = response.data
                }
            }
            Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                // Unlike the add-payee path, the data is cleared before the error event is raised.
                payeeAttributes.value = null
                attributesErrorEvent.value = it
            }
            else -> {
                payeeAttributes.value = null
            }
        }
    }
    /**
     * Same pattern as loadPayeeAttributes: a fresh LiveData per call, routed through
     * handleAddPayeeResult. payeeId is forwarded to the controller unchanged, including null.
     */
    fun addPayee(
        lifecycleOwner: LifecycleOwner,
        payload: AddPayeeRequest,
        payeeId: String?
    ) {
        val data = MutableLiveData<Resource<*>>()
        data.observe(lifecycleOwner) { resource -> handleAddPayeeResult(resource) }
        financeController?.addPayee(payload, lifecycleOwner, data, payeeId)
    }

    //endregion

    //region Analytics
    //MAKE PAYMENT
    fun trackMakePaymentStep1(paymentTypeId: String?) {
        // Uses the parameter, not the paymentTypeId field; null is sent as an empty string.
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.MakePaymentStep01Name,
                PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MakePayment),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.Payments,
                additionalProperties = mapOf("payment_type_id" to paymentTypeId.orEmpty())
            )
        )
    }
    //ADD PAYEE

    fun trackAddPayeeStep2() {
        // Reads the paymentTypeId field, so it must be set beforehand to report the right type.
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.AddPayeeStep02,
                PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.AddPayee),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.AddPayee,
                additionalProperties = mapOf("payment_type_id" to paymentTypeId.orEmpty())
            )
        )
    }

    fun trackConfirmDetails() {
        // Uses the shared foundation ConfirmDetails action rather than a payment-specific one,
        // under the AddPayee subcategory.
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.AddPayeeStep03,
                PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.AddPayee),
                clickType = ClickType.SELECT,
                eventAction = AnalyticsEventAction.ConfirmDetails,
                additionalProperties = mapOf("payment_type_id" to paymentTypeId.orEmpty())
            )
        )
    }

    fun trackAddPayeeSuccess() {
        // Sent as a CONFIRMATION screen view rather than a click, once the payee has been added.
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = PaymentAnalyticsEventName.AddPayeeSuccess,
                PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.AddPayee),
                screenType = ScreenType.CONFIRMATION,
                eventAction = PaymentAnalyticsEventAction.PayeeAdded,
                additionalProperties = mapOf("payment_type_id" to paymentTypeId.orEmpty())
            )
        )
    }

    //DELETE PAYEE
    fun trackDeletePayeeStep1() {
        // The delete events carry no payment_type_id or other additional properties.
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.DeletePayeeStep01,
                PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.DeletePayee),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.PayeeDetails,
            )
        )
    }

    fun trackDeletePayeeStep2() {
        // Second click of the delete flow, using the PayeeDetailsConfirm action.
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.DeletePayeeStep02,
                PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.DeletePayee),
                clickType = ClickType.SELECT,
                eventAction = PaymentAnalyticsEventAction.PayeeDetailsConfirm,
            )
        )
    }

    fun trackDeletePayeeSuccess() {
        // Screen view for the delete confirmation, mirroring trackAddPayeeSuccess.
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = PaymentAnalyticsEventName.DeletePayeeSuccess,
                PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.DeletePayee),
                screenType = ScreenType.CONFIRMATION,
                eventAction = PaymentAnalyticsEventAction.PayeeDeleted,
            )
        )
    }


    //endregion
    //region companion object
    companion object
//endregion
}
