package com.lornedor.onboarding.domain.usecases

interface GetNextActionConfigurationUseCase {
    /**
     * This interface is public, unlike most use cases here, so code outside the module can call
     * it.
     */
    suspend fun getNextActionConfiguration(
        token: String,
        workflowCode: String
    ): Any
}
