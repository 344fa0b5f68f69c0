/*
 * Forwards a stage acknowledgement and its Gson payload to the onboarding repository unchanged.
 */
package com.lornedor.onboarding.domain.usecases

import com.google.gson.JsonObject
import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class AcknowledgeStageUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : AcknowledgeStageDataUseCase {
    /**
     * This method is not an override because its interface declares nothing, so callers need the
     * concrete class to reach it.
     */
    suspend fun acknowledgeStageData(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        stageData: JsonObject
    ) = sbsOnboardingRepository.acknowledgeStage(
        uuid, stageName, workflowCode, token, stageData
    )
}
