/*
 * Wires the onboarding feature's network stack and hands out use case objects built on three
 * lazily created repositories. At construction it builds an OkHttp client with a
 * HeaderInterceptor, a SBSOnboardingAuthenticator running its token fetch on Dispatchers.IO, the
 * builder returned by HTTPUtils.addLoggingInterceptor and timeouts from ApplicationConfiguration.
 * A Retrofit instance with a Gson converter, pointed at SBSFoundation's server URL, then produces
 * the OnboardingService. ApplicationConfiguration.getInstance() and SBSFoundation.instance must
 * therefore be usable before this class is constructed. Each public method returns a fresh use
 * case wrapping one of the cached repositories, which are created on first use under a lock on the
 * locator.
 */
package com.lornedor.onboarding.servicelocators

import android.content.Context
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.network.HTTPUtils
import com.lornedor.foundation.data.network.interceptor.HeaderInterceptor
import com.lornedor.onboarding.data.repositories.DefaultSBSFoundationRepository
import com.lornedor.onboarding.data.repositories.DefaultSBSOnboardingLowCodeRepository
import com.lornedor.onboarding.data.repositories.DefaultSBSOnboardingRepository
import com.lornedor.onboarding.data.repositories.source.remote.OnboardingService
import com.lornedor.onboarding.domain.interfaces.repositories.SBSFoundationRepository
import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingLowCodeRepository
import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository
import com.lornedor.onboarding.domain.usecases.AcknowledgeStageUseCase
import com.lornedor.onboarding.domain.usecases.CancelIDLegitimationUseCase
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DefaultCancelIDLegitimationUseCase
import com.lornedor.onboarding.domain.usecases.DefaultCancelStageUseCase
import com.lornedor.onboarding.domain.usecases.DefaultCheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.DefaultCreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DefaultDeleteCustomerDocumentUseCase
import com.lornedor.onboarding.domain.usecases.DefaultFetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetAllProductCategoriesUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetIdLegitAccessTokenDataUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetManualReviewStatusDataUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetNextActionConfigurationUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetOffersUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetProductUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetSubscriptionStatsUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetWorkflowListUseCase
import com.lornedor.onboarding.domain.usecases.DefaultPollCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.DefaultPostAccountSelectionEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.DefaultSubmitStageDataUseCase
import com.lornedor.onboarding.domain.usecases.DefaultUploadDocumentUseCase
import com.lornedor.onboarding.domain.usecases.DeleteCustomerDocumentUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetAllProductCategoriesUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetManualReviewStatusDataUseCase
import com.lornedor.onboarding.domain.usecases.GetNextActionConfigurationUseCase
import com.lornedor.onboarding.domain.usecases.GetOffersUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetProductUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetSubscriptionStatsUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowListUseCase
import com.lornedor.onboarding.domain.usecases.PollCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.PostAccountSelectionEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.domain.usecases.UploadDocumentUseCase
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.jvm.Volatile

/**
 * The context is used only to build the low-code repository.
 */
class SBSOnboardingServiceLocator(private val context: Context) {
    /**
     * OkHttp calls the authenticator after a 401 response. SBSOnboardingAuthenticator blocks that
     * OkHttp thread while it fetches a token on Dispatchers.IO, and it throws
     * UnauthorizedException when no token comes back.
     */
    private val clientBuilder = OkHttpClient().newBuilder()
        .addInterceptor(HeaderInterceptor())
        .authenticator(SBSOnboardingAuthenticator(Dispatchers.IO))
    /**
     * Property initializers run in declaration order, so clientBuilder must stay above this line
     * or it would still be null here. Each of the three timeouts is environment?.timeout in
     * seconds, or 10 when the environment or its timeout is null. For example, a timeout of 30
     * gives 30 s for connect, read and write, and a missing environment gives 10 s for each.
     */
    private val client: OkHttpClient = HTTPUtils.addLoggingInterceptor(this.clientBuilder)
        .connectTimeout(
            (ApplicationConfiguration.getInstance().environment?.timeout
                ?: 10).toLong(),
            TimeUnit.SECONDS
        ).readTimeout(
            (ApplicationConfiguration.getInstance().environment?.timeout
                ?: 10).toLong(),
            TimeUnit.SECONDS
        )
        .writeTimeout(
            (ApplicationConfiguration.getInstance().environment?.timeout
                ?: 10).toLong(),
            TimeUnit.SECONDS
        )
        .build()

    /**
     * The base URL is read once, when the locator is built, so a later change to the server URL
     * does not reach this instance. Retrofit rejects a base URL whose path does not end in a
     * slash.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(SBSFoundation.instance.server.getUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()
    /**
     * Only the onboarding repository uses this service; the foundation and low-code repositories
     * are built without it.
     */
    private val onboardingService: OnboardingService =
        retrofit.create(OnboardingService::class.java)


    /**
     * Stays null until the first use case that needs it is requested; after that, the same
     * instance is shared by every such use case from this locator.
     */
    @Volatile
    private var onboardingRepository: SBSOnboardingRepository? = null

    /**
     * Set only once, by createFoundationRepository, and read through getFoundationRepository.
     */
    @Volatile
    private var foundationRepository: SBSFoundationRepository? = null

    /**
     * Built from the context rather than from the network service.
     */
    @Volatile
    private var lowCodeRepository: SBSOnboardingLowCodeRepository? = null

    /**
     * Must be called only while holding the lock on this locator, as getOnboardingRepository does.
     * It stores the repository before returning it, so the next call reuses that instance instead
     * of building another.
     */
    private fun createOnboardingRepository(): SBSOnboardingRepository {
        val newRepo = DefaultSBSOnboardingRepository(onboardingService)
        onboardingRepository = newRepo
        return newRepo
    }

    /**
     * The null check and the creation both happen inside the lock, so two threads cannot each
     * build a repository. The cost is that every call takes the lock, even after the repository
     * exists.
     */
    private fun getFoundationRepository(): SBSFoundationRepository = synchronized(this) {
        foundationRepository ?: createFoundationRepository()
    }

    /**
     * Uses the same lock object as the other two getters, so creating one repository briefly
     * blocks callers asking for the others.
     */
    private fun getLowCodeRepository(): SBSOnboardingLowCodeRepository = synchronized(this) {
        lowCodeRepository ?: createLowCodeRepository()
    }

    /**
     * The return type is inferred as SBSOnboardingRepository from the elvis expression.
     */
    private fun getOnboardingRepository() = synchronized(this) {
        onboardingRepository ?: createOnboardingRepository()
    }

    /**
     * Takes no arguments, so this repository does not depend on the Retrofit service or the client
     * built above.
     */
    private fun createFoundationRepository(): SBSFoundationRepository {
        val newRepo = DefaultSBSFoundationRepository()
        foundationRepository = newRepo
        return newRepo
    }

    /**
     * The context passed to this locator is held by the repository for as long as the locator
     * caches it.
     */
    private fun createLowCodeRepository(): SBSOnboardingLowCodeRepository {
        val newRepo = DefaultSBSOnboardingLowCodeRepository(context)
        lowCodeRepository = newRepo
        return newRepo
    }

    /**
     * Each call returns a new use case object, but all of them share the one cached onboarding
     * repository.
     */
    fun getWorkflowList(): GetWorkflowListUseCase = DefaultGetWorkflowListUseCase(getOnboardingRepository())

    /**
     * Returns the concrete Default class rather than an interface, unlike the neighbouring
     * methods.
     */
    fun getIdLegitAccessTokenData(): DefaultGetIdLegitAccessTokenDataUseCase =
        DefaultGetIdLegitAccessTokenDataUseCase(getOnboardingRepository())

    /**
     * Backed by the foundation repository, not the onboarding one.
     */
    fun getAccessToken(): GetAccessTokenUseCase = DefaultGetAccessTokenUseCase(getFoundationRepository())

    fun fetchCustomFields(): FetchCustomFieldsUseCase = DefaultFetchCustomFieldsUseCase(getOnboardingRepository())

    fun getProduct(): GetProductUseCase = DefaultGetProductUseCase(getOnboardingRepository())

    fun getAllProductCategories(): GetAllProductCategoriesUseCase =
        DefaultGetAllProductCategoriesUseCase(getOnboardingRepository())

    fun getNextActionConfiguration(): GetNextActionConfigurationUseCase =
        DefaultGetNextActionConfigurationUseCase(getOnboardingRepository())

    fun createCustomer(): CreateCustomerUseCase =
        DefaultCreateCustomerUseCase(getOnboardingRepository())

    fun checkEligibilityCriteria(): CheckEligibilityCriteriaUseCase =
        DefaultCheckEligibilityCriteriaUseCase(getOnboardingRepository())

    fun getManualReviewStatusData(): GetManualReviewStatusDataUseCase =
        DefaultGetManualReviewStatusDataUseCase(getOnboardingRepository())

    fun getOffers(): GetOffersUseCase = DefaultGetOffersUseCase(getOnboardingRepository())

    fun getCustomer(): GetCustomerUseCase = DefaultGetCustomerUseCase(getOnboardingRepository())

    /**
     * Shares the foundation repository with getAccessToken.
     */
    fun getUserInfo(): GetUserInfoUseCase = DefaultGetUserInfoUseCase(getFoundationRepository())

    fun getCustomerStageData(): GetCustomerStageDataUseCase = DefaultGetCustomerStageDataUseCase(getOnboardingRepository())

    fun submitStageData(): SubmitStageDataUseCase = DefaultSubmitStageDataUseCase(getOnboardingRepository())

    fun uploadDocument(): UploadDocumentUseCase = DefaultUploadDocumentUseCase(getOnboardingRepository())

    fun deleteCustomerDocument(): DeleteCustomerDocumentUseCase =
        DefaultDeleteCustomerDocumentUseCase(getOnboardingRepository())

    /**
     * Constructs AcknowledgeStageUseCase itself, with no Default implementation in between.
     */
    fun acknowledgeStage(): AcknowledgeStageUseCase = AcknowledgeStageUseCase(getOnboardingRepository())

    fun cancelIDLegitimation(): CancelIDLegitimationUseCase = DefaultCancelIDLegitimationUseCase(getOnboardingRepository())

    fun cancelStage(): CancelStageUseCase = DefaultCancelStageUseCase(getOnboardingRepository())

    fun pollCustomerStageData(): PollCustomerStageDataUseCase = DefaultPollCustomerStageDataUseCase(getOnboardingRepository())

    /**
     * Backed by the context-based low-code repository, so calling this first creates that
     * repository.
     */
    fun getOnboardingStageForm(): GetOnboardingStageFormUseCase = DefaultGetOnboardingStageFormUseCase(getLowCodeRepository())

    /**
     * Reuses the same low-code repository as getOnboardingStageForm.
     */
    fun getOnboardingScreenViewDTO(): GetOnboardingScreenViewDTOUseCase = DefaultGetOnboardingScreenViewDTOUseCase(getLowCodeRepository())

    fun getStageConfig(): GetStageConfigUseCase = DefaultGetStageConfigUseCase(getOnboardingRepository())

    fun getActiveWorkflows(): GetActiveWorkflowsUseCase = DefaultGetActiveWorkflowsUseCase(getOnboardingRepository())

    /**
     * Wraps the onboarding repository, like the other stage and workflow use cases below.
     */
    fun postAccountSelectionEligibilityCriteria(): PostAccountSelectionEligibilityCriteriaUseCase = DefaultPostAccountSelectionEligibilityCriteriaUseCase(getOnboardingRepository())

    fun getSubscriptionStats(): GetSubscriptionStatsUseCase = DefaultGetSubscriptionStatsUseCase(getOnboardingRepository())

    /**
     * Like every other method here, this builds a new use case on each call, so callers that want
     * to reuse one must keep their own reference.
     */
    fun getWorkflowDetails(): GetWorkflowDetailsUseCase = DefaultGetWorkflowDetailsUseCase(getOnboardingRepository())
}
