package com.lornedor.banking.application.banking.account.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.customer.CustomerKycStatusDto
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.data.network.entity.message.MessageUnreadCount
import com.lornedor.foundation.message.data.controller.MessageController
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Loads the home screen of the accounts card: the low-code screen, the customer's KYC status
 * (the KYC panel reads it) and the unread message count (the header's mail icon shows it).
 * loaded emits once all three have answered.
 */
class AccountsHomeCardFragmentViewModel(
    private val customerController: CustomerController,
    private val sessionController: SessionController
) : ViewModel() {

    private val messageController: MessageController by KoinJavaComponent.inject(MessageController::class.java)

    private val mutableLoaded = MutableLiveData<Boolean>()

    /**
     * Emits true each time fetchData has the screen, the KYC status and the unread count.
     */
    val loaded: LiveData<Boolean> = mutableLoaded

    /** The last screen loaded; null until fetchData has run or when the screen failed to load. */
    var screen: SBSScreenViewDTO? = null
        private set

    private var kycStatusResult: Result<CustomerKycStatusDto>? = null
    private var unreadCount: Int = 0

    fun getKycStatusResult(): Result<CustomerKycStatusDto>? = kycStatusResult

    /**
     * True when the screen holds an account list, whose views are revealed by its own events.
     */
    fun hasAccountList(): Boolean =
        screen?.contents?.any { it.type == ACCOUNT_LIST_TYPE } == true

    fun fetchData(context: Context, lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            screen = BankingLowcodeHelper.loadScreen(R.raw.banking_home, SCREEN_NAME, context)
            fetchKycStatus(lifecycleOwner) {
                fetchUnreadCount(lifecycleOwner) {
                    mutableLoaded.value = true
                }
            }
        }
    }

    /**
     * With unread messages, the header's "email" action shows the "mark_email_unread" icon; the
     * screen's DTO is left as it is.
     */
    fun applyMessageBadge(header: SBSHeaderElementDTO): SBSHeaderElementDTO {
        if (unreadCount <= 0) return header
        return SBSHeaderElementDTO().apply {
            title = header.title
            variant = header.variant
            identifier = header.identifier
            screenIdentifier = header.screenIdentifier
            actions = header.actions?.map { action ->
                if (action.value == EMAIL_ICON) {
                    SBSMenuAction(action.type, UNREAD_EMAIL_ICON, action.identifier, action.mappings)
                } else {
                    action
                }
            }
        }
    }

    private fun fetchKycStatus(owner: LifecycleOwner, then: () -> Unit) {
        val customerId = sessionController.userId
        if (customerId.isNullOrEmpty()) {
            kycStatusResult = null
            then()
            return
        }
        val kycLiveData = MutableLiveData<Resource<CustomerKycStatusDto>>()
        kycLiveData.observe(owner) { resource ->
            when (resource?.status) {
                Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                    kycStatusResult = resource.data?.let { Result.success(it) }
                        ?: Result.failure(IllegalStateException("empty KYC status"))
                    then()
                }
                Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                    kycStatusResult = Result.failure(
                        resource.error ?: IllegalStateException("KYC status not loaded")
                    )
                    then()
                }
                else -> Unit
            }
        }
        customerController.getCustomerKycStatus(
            owner,
            kycLiveData,
            SingleLiveEvent<Any?>(),
            NetworkRepository.CACHE_POLICY.NO_CACHE,
            customerId
        )
    }

    private fun fetchUnreadCount(owner: LifecycleOwner, then: () -> Unit) {
        val countLiveData = MutableLiveData<Any?>()
        countLiveData.observe(owner) { value ->
            val resource = value as? Resource<*> ?: return@observe
            when (resource.status) {
                Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                    unreadCount = (resource.data as? MessageUnreadCount)?.unreadCount ?: 0
                    then()
                }
                Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                    unreadCount = 0
                    then()
                }
                else -> Unit
            }
        }
        messageController.loadUnreadCount(owner, countLiveData)
    }

    companion object {
        private const val SCREEN_NAME = "home"
        private const val ACCOUNT_LIST_TYPE = "account-list"
        private const val EMAIL_ICON = "email"
        private const val UNREAD_EMAIL_ICON = "mark_email_unread"
    }
}
