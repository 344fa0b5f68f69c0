/*
 * Wraps the stage name used to request a stage configuration.
 */
package com.lornedor.onboarding.domain.usecases

class GetStageConfigUseCaseRequestValue(val stageName: String)
