package com.lornedor.foundation.profile.viewmodel

import android.text.BidiFormatter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.auth.SBSFoundationAuth
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.common.listeners.TripleMediatorLiveData
import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO.AccessProfile
import com.lornedor.foundation.data.network.entity.customer.Customer
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class UserProfileViewModel(
    private val customerController: CustomerController,
) : ViewModel() {

    private val customerLiveData = MutableLiveData<Customer>()
    private val screenLiveData = MutableLiveData<SBSScreenViewDTO>()

    private val accessProfilesLiveData = MutableLiveData<List<AccessProfile>>()

    private val errorEvent = SingleLiveEvent<Throwable>()
    private var customerResource: MutableLiveData<Resource<Customer>>? = null

    private val combinedLiveData = TripleMediatorLiveData(
        customerLiveData,
        screenLiveData,
        accessProfilesLiveData,
    )

    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)

    /**
     * Carica il contenuto LowCode della schermata profilo.
     * Popolerà [screenLiveData] con le DTO di configurazione del layout.
     */
    private fun loadScreenContent(packageType: LowCodeController.PACKAGE) {
        viewModelScope.launch {
            val context = ApplicationConfiguration.getInstance().context
            // A null screen leaves screenLiveData unchanged. The application context is used
            // because this runs in viewModelScope, outside any view.
            LowCodeController.getScreen(
                R.raw.L,
                "profile",
                context,
                packageType
            )?.let { screen ->
                screenLiveData.value = screen
            }
        }
    }

    /**
     * Carica i dati grezzi dell'utente dal backend.
     * Il risultato popola [customerLiveData] tramite [handleCustomerResource].
     */
    fun loadCustomer(owner: LifecycleOwner, errorEvent: SingleLiveEvent<*>){
        customerController.getCustomer(
            owner,
            getCustomerResource(owner),
            errorEvent,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    /**
     * Converts a [Customer] domain object to a [CustomerEntity] for UI binding.
     */
    fun toCustomerEntity(customer: Customer): CustomerEntity {
        // Address is "street, city, customerNumber"; a missing customerNumber gives "street,
        // city", a missing city gives only the street, and a missing street gives "" even when the
        // city is set. For example, street "Via Roma 1", city "Milano" and number "42" give "Via
        // Roma 1, Milano, 42".
        val address = customer.adrStreet?.let { street ->
            customer.adrCity?.let { city ->
                val cityLine = "$street, $city"
                customer.customerNumber?.let { "$cityLine, $it" } ?: cityLine
            } ?: street
        } ?: ""

        // Converts the backend's "yyyy-MM-dd" form to "dd/MM/yyyy" for display; a null birthday
        // stays null.
        val birthdayStr = customer.birthday?.let {
            SBSFoundationDate("yyyy-MM-dd").convert(
                it,
                "dd/MM/yyyy"
            )
        }

        return CustomerEntity(
            customer.displayName,
            address,
            customer.adrPostCode,
            customer.country,
            BidiFormatter.getInstance().unicodeWrap(customer.adrMobile),
            customer.email,
            birthdayStr
        )
    }

    /**
     * Carica i profili di accesso disponibili per l'utente dal backend.
     * In caso di errore 404 (profili non ancora configurati) comunica lista vuota
     * invece di emettere un errore sull'UI.
     */
    private fun loadUserProfile(owner: LifecycleOwner, errorEvent: SingleLiveEvent<*>, userId: String?
    ) {
        // With no userId, no request is made and accessProfilesLiveData is never set.
        if (userId != null) {
            accessProfilesResource.observe(owner) { resource ->
                when (resource.status) {
                    Resource.STATUS.LOADED_FROM_NETWORK -> {
                        // Only active profiles reach the UI.
                        accessProfilesLiveData.value = resource.entity.filter { it.isActive }
                    }
                    else -> {
                        val exception = resource.error as? SBSFoundationException
                        // Only a 404 whose first feedback code is SB_ONB_ACCESS_PROFILE_NOT_EXISTS
                        // counts as "no profiles yet". Any other 404 is still reported as an
                        // error.
                        if (exception?.statusCode == 404 &&
                            exception.errorResponse.feedbacks.firstOrNull()?.code == "SB_ONB_ACCESS_PROFILE_NOT_EXISTS"
                        ) {
                            // Caso valido: l'utente non ha ancora profili configurati.
                            // Emettiamo lista vuota.
                            accessProfilesLiveData.value = emptyList()
                        } else {
                            // Tutti gli altri casi vengono emessi come errori.
                            this@UserProfileViewModel.errorEvent.value = resource.error
                        }
                    }
                }
            }

            customerController.getAccessProfile(
                owner,
                userId,
                accessProfilesResource,
                errorEvent
            )
        }
    }

    /**
     * Gestisce il risultato del caricamento del cliente: in caso di successo aggiorna [customerLiveData],
     * in caso di errore emette il problema su [errorEvent].
     */
    private fun handleCustomerResource(resource: Resource<Customer>) {
        when (resource.status) {
            Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                // Cache and network results are both accepted; a null entity leaves the previous
                // customer in place.
                resource.entity?.let { customerLiveData.value = it }
            }

            Resource.STATUS.OFFLINE_ERROR,
            Resource.STATUS.ERROR -> {
                // Only these two statuses reach the UI as errors; other statuses are ignored.
                errorEvent.value = resource.error
            }

            else -> { /* stati intermedi: nessuna azione */
            }
        }
    }

    /**
     * Risorsa con i profili di accesso restituiti dal backend.
     */
    private val accessProfilesResource: MutableLiveData<Resource<List<AccessProfile>>> =
        MutableLiveData()

    /**
     * Restituisce il profilo di accesso attualmente selezionato dall'utente (stato `isPending`).
     *
     * @return [AccessProfile] selezionato, o `null` se nessuno è ancora selezionato
     */
    fun findSelectedAccessProfile(): AccessProfile? =
        accessProfilesResource.value?.entity?.find { it.isPending }

    /**
     * Restituisce il profilo di accesso corrispondente a [customerId] e gli elementi da visualizzare.
     */
    fun pairProfileWithDtos(
        accessProfile: List<AccessProfile>,
        customerId: String?, dtos: List<SBSDesignElementDTO>
    ): Pair<AccessProfile?, List<SBSDesignElementDTO>> {
        // The unique-locator element is kept only when there are at least two profiles, customerId
        // is set and a profile matches it. For example, a single profile gives (null, dtos without
        // the locator).
        val mainDto = dtos.filter { it.identifier != "user-profile-unique-locator" }
        return when {
            accessProfile.size >= 2 && customerId != null -> {
                val matchingProfile = accessProfile.find { it.customerId == customerId }
                // senza un profilo corrispondente si escludono gli elementi del locator unico
                val allDtos = if (matchingProfile != null) dtos else mainDto
                Pair(matchingProfile, allDtos)
            }
            else -> Pair<AccessProfile?, List<SBSDesignElementDTO>>(null, mainDto)
        }
    }

    /**
     * LiveData che emette gli errori dei caricamenti.
     */
    fun getErrorEvent(): SingleLiveEvent<Throwable> = errorEvent

    /**
     * Returns the mutable [Resource]-backed LiveData for the customer, initialising it on first call.
     * Installs an observer bound to [lifecycleOwner] that delegates to [handleCustomerResource].
     */
    fun getCustomerResource(lifecycleOwner: LifecycleOwner): MutableLiveData<Resource<Customer>> {
        // The observer is attached only on the first call, bound to that caller's lifecycle owner.
        // Later calls return the same LiveData and ignore their own owner.
        if (customerResource == null) {
            customerResource = MutableLiveData()
            customerResource?.let { customerResource ->
                customerResource.observe(
                    lifecycleOwner,
                    Observer { resource -> handleCustomerResource(resource) }
                )
            }
        }
        return customerResource!!
    }

    /** LiveData aggregato contenente customer, screen DTO e profili di accesso. */
    fun getCombinedLiveData() = combinedLiveData

    /**
     * Inizializza la ViewModel caricando il contenuto LowCode, i dati del cliente e i profili di accesso.
     * @param auth istanza di [SBSFoundationAuth] da cui estrarre il claim "user"; default a SBSFoundation.auth
     */
    fun initialize(
        owner: LifecycleOwner,
        errorEvent: SingleLiveEvent<*>,
        packageType: LowCodeController.PACKAGE,
        auth: SBSFoundationAuth = SBSFoundation.auth
    ) {
        loadScreenContent(packageType)
        loadCustomer(owner, errorEvent)
        // The "user" claim becomes the userId; if the claim is missing, access profiles are not
        // loaded.
        loadUserProfile(owner, errorEvent, auth.getClaim("user"))
    }

    fun trackContactUsClick() {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = AnalyticsEventName.ContactUs,
                category = FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.Profile
                ),
                clickType = ClickType.SELECT
            ))
    }

    fun trackLogoutConfirmClick() {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = AnalyticsEventName.LogoutConfirm,
                category = FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.Profile
                ),
                clickType = ClickType.SELECT,
                eventAction = AnalyticsEventAction.LogoutConfirm
            ))
    }


}
