package com.lornedor.onboarding.domain.usecases

internal interface GetWorkflowListUseCase {
    /**
     * digitalAccessCode is passed separately, while uuid and filter tags come from the request
     * value.
     */
    suspend fun getWorkflowList(
        token: String,
        digitalAccessCode: String,
        requestValue: GetWorkflowListUseCaseRequestValue
    ): Any
}
