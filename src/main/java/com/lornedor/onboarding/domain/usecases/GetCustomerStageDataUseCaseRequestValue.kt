/*
 * Identifies a stage and a customer uuid for stage-data requests.
 */
package com.lornedor.onboarding.domain.usecases

class GetCustomerStageDataUseCaseRequestValue(
    val stageName: String,
    val uuid: String
)
