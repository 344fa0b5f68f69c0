/*
 * Default StopPollCustomerStageDataUseCase implementation that adds no members or state.
 */
package com.lornedor.onboarding.domain.usecases

class DefaultStopPollCustomerStageDataUseCase : StopPollCustomerStageDataUseCase
