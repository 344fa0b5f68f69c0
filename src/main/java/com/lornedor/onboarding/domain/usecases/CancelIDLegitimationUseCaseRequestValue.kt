/*
 * Holds the uuid and reference id needed to cancel an ID legitimation.
 */
package com.lornedor.onboarding.domain.usecases

class CancelIDLegitimationUseCaseRequestValue(val uuid: String, val referenceId: String)
