/*
 * Pairs a customer uuid with the name of the stage to cancel.
 */
package com.lornedor.onboarding.domain.usecases

class CancelStageUseCaseRequestValue(val uuid: String, val stageName: String)
