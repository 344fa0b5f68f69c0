/*
 * Defines a callback-style check: the result goes to the observer and is not returned.
 */
package com.lornedor.onboarding.domain.usecases

import com.google.gson.JsonObject

interface GetCancelStageStatusUseCase {

    fun getCancelStageStatus(
        meta: JsonObject,
        nextStage: String,
        observer: CancelStageStatusObserver
    )
}
