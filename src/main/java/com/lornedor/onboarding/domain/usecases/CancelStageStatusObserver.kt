/*
 * Declares a callback that reports stage cancellation, the next stage and any comments.
 */
package com.lornedor.onboarding.domain.usecases

interface CancelStageStatusObserver {
    fun onStageCancellationStatus(isStageCanceled: Boolean, nextStage: String, cancellationComments: String)
}
