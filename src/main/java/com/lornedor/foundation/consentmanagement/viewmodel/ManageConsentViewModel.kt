/*
 * Presents a user's consent choices by merging the consent catalogue from the stage configuration
 * with the user's stored statuses, and sends status changes back through UserConsentController.
 * getAllUserConsentWithStatus runs both fetches at once, joins them by consent identifier, keeps
 * only displayable active consents and posts the list; failures go to the error LiveData instead.
 * userConsents and consentStatusMap are filled separately through setUserConsents,
 * putConsentStatus and buildConsentStatusMap, and resolveConsentText, loadScreenContent and
 * canToggle read them, so they must be filled first. Each update call observes its own result
 * LiveData and reports to either the update-status or the update-error stream.
 */
package com.lornedor.foundation.consentmanagement.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.config.domain.usecases.GetConsentsStageConfigUseCaseRequestValue
import com.lornedor.foundation.config.domain.usecases.GetConsentsStageConfigurationUseCase
import com.lornedor.foundation.consentmanagement.controller.UserConsentController
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentDetails
import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentStatus
import com.lornedor.foundation.data.network.entity.consentmanagement.ResponseUpdateUserConsentStatus
import com.lornedor.foundation.data.network.entity.consentmanagement.UserConsent
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.servicelocators.SBSFoundationConfigServiceLocator
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Locale

class ManageConsentViewModel(
    private val userConsentController: UserConsentController
) : ViewModel() {

    private val screenLiveData: MutableLiveData<SBSScreenViewDTO> = MutableLiveData()
    private var userConsents: List<UserConsent>? = null
    /**
     * Insertion order is kept, so entries come out in the order consents were first added; entries
     * are added or overwritten but never removed.
     */
    private val consentStatusMap: LinkedHashMap<String, Boolean> = LinkedHashMap()
    private val consentStageConfigUseCase: GetConsentsStageConfigurationUseCase =
        SBSFoundationConfigServiceLocator.getConsentsStageConfigurationUseCase()

    private val userConsentsLiveData: MutableLiveData<List<UserConsent>> = MutableLiveData()
    private val updateStatusLiveData: MutableLiveData<ResponseUpdateUserConsentStatus> = MutableLiveData()
    private val errorLiveData: MutableLiveData<Throwable?> = MutableLiveData()
    private val updateErrorLiveData: MutableLiveData<SBSFoundationException?> = MutableLiveData()

    val errorLiveDataView : LiveData<Throwable?>
        get() = errorLiveData

    val screenLiveDataView: LiveData<SBSScreenViewDTO>
        get() = screenLiveData

    val updateStatusLiveDataView: LiveData<ResponseUpdateUserConsentStatus>
        get() = updateStatusLiveData

    val updateErrorLiveDataView: LiveData<SBSFoundationException?>
        get() = updateErrorLiveData

    fun getUserConsentsLiveData(): LiveData<List<UserConsent>> = userConsentsLiveData

    /**
     * A Success whose data is not a list, or holds no ConsentDetails, yields an empty list; an
     * Error also yields an empty list after posting its exception.
     */
    private suspend fun getAllConsent(): List<ConsentDetails> {
        return when (val result = consentStageConfigUseCase.execute(GetConsentsStageConfigUseCaseRequestValue())) {
            is Result.Success<*> -> (result.data as? List<*>)?.filterIsInstance<ConsentDetails>() ?: emptyList()
            is Result.Error -> {
                errorLiveData.value = result.exception
                emptyList()
            }
            else -> emptyList()
        }
    }

    /**
     * Turns the controller's LiveData callback into a suspending call: await returns only after
     * the observer fires, and LiveData delivers only while lifecycleOwner is at least STARTED.
     * Only the first emission counts, because later complete calls on an already completed
     * deferred have no effect.
     */
    private suspend fun getUserConsent(lifecycleOwner: LifecycleOwner): List<ConsentStatus> {
        val deferred = CompletableDeferred<List<ConsentStatus>>()
        val userConsentsLiveData = MutableLiveData<Resource<List<ConsentStatus>>>()
        userConsentsLiveData.observe(lifecycleOwner) { resource ->
            when (resource.status) {
                Resource.STATUS.LOADED_FROM_NETWORK,
                Resource.STATUS.LOADED_FROM_CACHE -> {
                    deferred.complete(resource.data ?: emptyList())
                }

                Resource.STATUS.OFFLINE_ERROR,
                Resource.STATUS.ERROR -> {
                    // Report the error and continue with no statuses
                    errorLiveData.value = resource.error as? SBSFoundationException
                    deferred.complete(emptyList())
                }

                else -> deferred.complete(emptyList())
            }
        }

        userConsentController.fetchConsent(
            SBSFoundation.instance.getUserInfo()?.optString("user"),
            lifecycleOwner,
            userConsentsLiveData,
            SingleLiveEvent<Any?>()
        )
        return deferred.await()
    }

    /**
     * The update runs asynchronously, so the returned false says nothing about its outcome. The
     * new status is the inverse of the stored one, and false when the identifier has no entry; for
     * example true becomes false and a missing entry becomes false.
     */
    fun canToggle(lifecycleOwner: LifecycleOwner, consentIdentifier: String): Boolean {
        viewModelScope.launch {
            val currentStatus = consentStatusMap[consentIdentifier]
            // Toggle
            val newStatus = currentStatus?.not() ?: false

            updateUserConsent(lifecycleOwner, SingleLiveEvent(), Pair(newStatus, consentIdentifier), Locale.getDefault().language.toString())
        }
        return false
    }

    /**
     * A consent is kept when its status is exactly "active" and it has either a non-empty
     * consentName or a non-empty description for the device language. For example, an active
     * consent with no name but an "en" description passes only on an English device.
     */
    fun filterActiveConsents(userConsentList: List<UserConsent>): List<UserConsent>{
        val result: ArrayList<UserConsent> = ArrayList()
        userConsentList.forEach { userConsent: UserConsent ->
            if (userConsent.consentDetails.status == "active" && (
                        !userConsent.consentDetails.consentName.isNullOrEmpty() || !userConsent.consentDetails.localeSpecificAttributes?.firstOrNull { localeSpecificAttributes ->  localeSpecificAttributes.locale == Locale.getDefault().language}?.consentDescription.isNullOrEmpty())){
                result.add(userConsent)
            }
        }
        return result
    }

    fun getAllUserConsentWithStatus(lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            try {
                // Run both suspend calls concurrently
                val deferredConsentDetails = async { getAllConsent() }
                val deferredConsentStatus = async { getUserConsent(lifecycleOwner) }

                val allConsentList = deferredConsentDetails.await()
                val consentStatusList = deferredConsentStatus.await()

                // Merge results
                val mergedConsents = mergeConsents(allConsentList, consentStatusList)
                userConsentsLiveData.value = filterActiveConsents(mergedConsents)
            } catch (e: Exception) {
                errorLiveData.value = e
            }
        }
    }

    /**
     * A localized string equal to the identifier itself counts as a miss, and the lookup moves on
     * to the consentName of the matching entry in userConsents. A null identifier skips
     * localization.
     */
    fun resolveConsentText(consentIdentifier: String?): String? {
        // Try localization first

        consentIdentifier?.let { id ->
            val localized = LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                id
            )
            if (localized != id) return localized
        }

        val entity = userConsents?.firstOrNull { it.consentDetails.consentIdentifier == consentIdentifier }
        // Fallback to API’s consentName
        return entity?.consentDetails?.consentName
    }

    fun buildInfoPanelList(consentList: List<UserConsent>): List<String> {
        val infoPanelList: MutableList<String> = mutableListOf()
        if (consentList.isNotEmpty()) {
            infoPanelList.add("manage_consent_info-panel")
        }
        return infoPanelList
    }

    /**
     * map is used only for its side effect of writing into consentStatusMap. A null identifier is
     * stored under an empty key, and a missing status or one not accepted is stored as false. The
     * backing map itself is returned, not a copy.
     */
    fun buildConsentStatusMap(): Map<String, Boolean> {
        userConsents?.map { userConsent ->
            val consentDetails = userConsent.consentDetails
            val consentStatus = userConsent.consentStatus
            consentStatusMap[consentDetails.consentIdentifier.orEmpty()] =
                consentStatus?.accepted == true
        }
        return consentStatusMap
    }

    fun getConsentStatusMap(): Map<String, Boolean> {
        return consentStatusMap
    }

    fun getUserConsents(): List<UserConsent>? {
        return userConsents
    }

    /**
     * Each consent scans the whole status list and takes the first status with the same
     * identifier, so the cost is consents times statuses. Consents without a status are wrapped
     * without one.
     */
    fun mergeConsents(
        allConsentList: List<com.lornedor.foundation.data.network.entity.consentmanagement.ConsentDetails>,
        consentStatusList: List<ConsentStatus>
    ): List<UserConsent> {
        val result = LinkedHashMap<String, UserConsent>() // preserve order

        for (consent in allConsentList) {
            val matchingStatus = consentStatusList.find {
                it.consentIdentifier == consent.consentIdentifier
            }

            if (matchingStatus != null) {
                // Keys come from toString, so a null identifier becomes the key "null". A
                // duplicate identifier replaces the earlier value but keeps the earlier position.
                result[consent.consentIdentifier.toString()] = UserConsent(consent, matchingStatus)
            } else {
                result[consent.consentIdentifier.toString()] = UserConsent(consent)
            }
        }
        return result.values.toList()
    }

    fun loadScreenContent() {
        viewModelScope.launch {
            val context: Context = ApplicationConfiguration.getInstance().context
            // The info panel is shown only when userConsents holds at least one consent.
            val infoPanelList = buildInfoPanelList(userConsents.orEmpty())

            val viewDTO = FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.z,
                "manage_consent",
                context,
                infoPanelList
            )
            // A null result from the loader leaves the current screen value unchanged.
            viewDTO?.let { dto ->
                screenLiveData.value = dto
            }
        }
    }

    fun setUserConsents(consents: List<UserConsent>?) {
        this.userConsents = consents
    }

    fun putConsentStatus(identifier: String?, status: Boolean?) {
        // A null identifier maps to an empty key, and a null status is stored as false.
        consentStatusMap[identifier.orEmpty()] = status == true
    }

    /**
     * consentStatus pairs the new accepted flag with the consent identifier, in that order. A
     * fresh LiveData is observed on each call, so its observer ends with lifecycleOwner.
     */
    fun updateUserConsent(lifecycleOwner: LifecycleOwner, liveData: SingleLiveEvent<Any?>, consentStatus: Pair<Boolean, String>, locale: String?){
        val consentUpdate: MutableLiveData<Resource<ResponseUpdateUserConsentStatus>> = MutableLiveData()
        consentUpdate.observe(lifecycleOwner){ resource: Resource<ResponseUpdateUserConsentStatus> ->
            when(resource.status){
                Resource.STATUS.LOADED_FROM_CACHE,
                Resource.STATUS.LOADED_FROM_NETWORK ->{
                    resource.data?.let { updateResult ->
                        updateStatusLiveData.value = updateResult
                    }
                }

                Resource.STATUS.OFFLINE_ERROR,
                Resource.STATUS.ERROR->{
                    // Errors that are not SBSFoundationException are posted as null.
                    updateErrorLiveData.value = resource.error as? SBSFoundationException
                }
                else -> {}
            }
        }
        userConsentController.updateConsent(consentStatus, locale, SBSFoundation.instance.getUserInfo()?.optString("user"), lifecycleOwner , consentUpdate, liveData)
    }

    companion object
}
