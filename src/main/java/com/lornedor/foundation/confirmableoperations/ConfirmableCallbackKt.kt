package com.lornedor.foundation.confirmableoperations

import com.google.gson.Gson
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_ALREADY_CONFIRMED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_COMPLETED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_DEFEATED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_EXEMPTED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_EXPIRED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_FAILED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_INVALID_CODE
import com.lornedor.foundation.data.network.entity.error.SBSErrorResponse

/**
 * Read the "successive_failures" parameter of an error feedback (0 when absent)
 */
internal fun countSuccessiveFailures(list: List<SBSErrorResponse.Parameters?>?): Int =
    list?.firstOrNull { it?.code == "successive_failures" }?.value?.toIntOrNull() ?: 0

/**
 * Turns an error body into a ConfirmableExeption. Only the first feedback is used, and a body with
 * no feedback gives CONFIRMABLE_FAILED with no raw body.
 */
internal fun String.parseError(code: Int): ConfirmableExeption = try {
    val error = Gson().fromJson(this, SBSErrorResponse::class.java)
    val feedback = error?.feedbacks?.firstOrNull()
    if (feedback == null) {
        ConfirmableExeption(CONFIRMABLE_FAILED, null, null)
    } else when (code) {
        // 400 means an invalid code. The failure count comes from the "successive_failures"
        // parameter and is 0 when absent.
        400 -> ConfirmableExeption(
            CONFIRMABLE_INVALID_CODE,
            raw = this,
            successiveFailures = countSuccessiveFailures(feedback.parameters)
        )

        // 404 and 409 are mapped by the last segment of the feedback code.
        404, 409 -> {
            // Remove everything before unique code (last "/" in path)
            // Ex : AUTHENTICATOR/CONFIRMATIONS/5b0748ab-258c-4fdc-bd49-37acfd694417.completed -> completed
            var newCode = feedback.code

            newCode = newCode.split("/").last() // Remove everything before unique code
            // After both splits, "CONFIRMABLE.FAILED.EXPIRED" gives "expired". A code with no
            // separators is kept whole.
            newCode = newCode.split(".").last().let { if (it == it.uppercase()) it.lowercase() else it } // To manage codes like: CONFIRMABLE.FAILED.EXPIRED

            // Unknown segments fall back to CONFIRMABLE_FAILED, as do all other HTTP codes.
            when (newCode) {
                "completed" -> ConfirmableExeption(CONFIRMABLE_COMPLETED, this)
                "expired" -> ConfirmableExeption(CONFIRMABLE_EXPIRED, this)
                "confirmed", "alreadyConfirmed" -> ConfirmableExeption(CONFIRMABLE_ALREADY_CONFIRMED, this)
                "defeated" -> ConfirmableExeption(CONFIRMABLE_DEFEATED, raw = this)
                "failed" -> ConfirmableExeption(CONFIRMABLE_FAILED, raw = this)
                "exempted" -> ConfirmableExeption(CONFIRMABLE_EXEMPTED, raw = this)
                else -> ConfirmableExeption(CONFIRMABLE_FAILED, raw = this)
            }
        }
        else -> ConfirmableExeption(CONFIRMABLE_FAILED, raw = this)
    }
} catch (e: Exception) {
    // A non-numeric successive_failures value also ends here, losing the raw body.
    ConfirmableExeption(CONFIRMABLE_FAILED, null, null)
}
