/*
 * Decides whether a stage was cancelled by reading a JSON meta object, then reports the verdict
 * and the next stage to the observer synchronously.
 */
package com.lornedor.onboarding.domain.usecases

import com.google.gson.JsonObject

class GetCancelStatusUseCaseImpl : GetCancelStageStatusUseCase {

    override fun getCancelStageStatus(
        meta: JsonObject,
        nextStage: String, observer: CancelStageStatusObserver
    ) {
        val commentKey = "cancellation_comments"
        // A missing key or JSON null gives null; null or blank text means not cancelled, and the
        // comments fall back to an empty string.
        val isStageCanceled = meta.get(commentKey)?.takeUnless { it.isJsonNull }?.asString
        observer.onStageCancellationStatus(
            isStageCanceled = isStageCanceled.isNullOrBlank().not(),
            nextStage = nextStage,
            cancellationComments = isStageCanceled.orEmpty()
        )
    }
}
