/*
 * Turns each Retrofit response of a confirmable operation into the next step of its flow. A
 * successful body is parsed, and its state decides whether the flow is completed, confirmed or
 * failed, or whether a code must be requested through the action manager's view model or view.
 * HTTP errors and transport failures are posted to the service's shared LiveData instead;
 * parseError maps error bodies to a ConfirmableExeption. The service's mutableLiveData must
 * already be set, as createCallback does, before any callback method runs.
 */
package com.lornedor.foundation.confirmableoperations

import com.google.gson.GsonBuilder
import com.lornedor.foundation.common.utils.json.StringOrObjectDeserializer
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableActionRequested
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.Steps
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection
import com.google.gson.Gson
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_ALREADY_CONFIRMED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_COMPLETED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_DEFEATED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_EXEMPTED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_EXPIRED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_FAILED
import com.lornedor.foundation.confirmableoperations.ConfirmableAction.CONFIRMABLE_INVALID_CODE
import com.lornedor.foundation.data.network.entity.error.SBSErrorResponse

internal class ConfirmableCallback(private val confirmableService: ConfirmableService) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Retrofit treats 2xx statuses as successful, and every other HTTP status goes to
        // handleError; transport or conversion errors arrive in onFailure instead.
        if (response.isSuccessful) handleSuccess(response) else handleError(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // The throwable is passed on unchanged with the shared LiveData, without any parsing.
        confirmableService.handleFailure(t, confirmableService.mutableLiveData)
    }


    /**
     * Handle a successful response
     * @param response the response of the API
     */
    fun handleSuccess(response: Response<ResponseBody>) {
        // A status equal to SUCCESS_WITH_NO_BODY's code ends the flow without reading the body, so
        // flowCompleted gets no result.
        if (response.code() == ConfirmableAction.SUCCESS_WITH_NO_BODY.code) {
            confirmableService.actionManager.viewModel.flowCompleted()
            return
        }
        // A body that fails to parse, or an empty one, is reported as invalid fields instead of
        // being thrown.
        val result = try {
            // Gson reads String fields through StringOrObjectDeserializer. A null body string
            // makes fromJson return null, which also ends in reportInvalidFields.
            GsonBuilder().registerTypeAdapter(String::class.java, StringOrObjectDeserializer())
                .create()
                .fromJson(response.body()?.string(), ConfirmableResponse::class.java)
        } catch (_: Exception) {
            null
        }
        if (result == null) {
            reportInvalidFields()
            return
        }

        // Steps are read from data.attributes first and then from the top level. If neither has
        // them, invalid fields are reported and nothing else runs.
        val steps = result.data?.attributes?.steps ?: result.steps ?: run {
            reportInvalidFields()
            return
        }
        // The LiveData is reset to an empty Resource and OTP is enabled before the state is
        // examined, so this happens for every parsed response that has steps.
        confirmableService.mutableLiveData.value = Resource<Any>()
        confirmableService.actionManager.setOtpEnabled(true)
        handleResult(result, steps)
    }

    /**
     * Report Confirmable failed as "Invalid fields"
     */
    private fun reportInvalidFields() = confirmableService.handleFailure(
        SBSFoundationException(HttpURLConnection.HTTP_BAD_REQUEST, SBSFoundationException.ACTION.FIELDS_INVALID),
        confirmableService.mutableLiveData
    )

    /**
     * Handle an error response
     * @param response the response of the API
     */
    private fun handleError(response: Response<ResponseBody>) {
        confirmableService.mutableLiveData.value = Resource<Any>().apply {
            error = response.errorBody()?.string()?.parseError(response.code())
            status = Resource.STATUS.ERROR
        }
    }

    /**
     * Handle the response of a Confirmable action
     * @param result the Confirmable response
     * @param steps the Confirmable steps
     */
    private fun handleResult(result: ConfirmableResponse, steps: Steps) {
        val attributes = result.data?.attributes
        val state = attributes?.state ?: result.state
        when {
            // The literals are lowercased, so only exact lowercase states match: "completed" or
            // "exempted" ends the flow with the result. Any unmatched state, including null, falls
            // through to requesting a code.
            state == "COMPLETED".lowercase() || state == "EXEMPTED".lowercase() -> confirmableService.actionManager.viewModel.flowCompleted(result)
            // Confirmation is reported only when both the action id and the auth code are present.
            // If either one is null, no view model method is called.
            state == "CONFIRMED".lowercase() -> result.data?.id?.let { actionId ->
                result.data?.attributes?.authCode?.let { authCode ->
                    confirmableService.actionManager.viewModel.flowConfirmed(
                        actionID = actionId,
                        authCode = authCode,
                        response = result
                    )
                }
            }
            state == "FAILED".lowercase() -> confirmableService.actionManager.viewModel.flowFailed(result)
            else -> requestConfirmationCode(steps, result)
        }
    }

    /**
     * Request an Otp / PIN / Two Factor Authentication code.
     */
    private fun requestConfirmationCode(steps: Steps, result: ConfirmableResponse) {
        // The pending method and action id are recorded before branching, so the action manager
        // holds them even when no code is requested.
        val attributes = result.data
        confirmableService.actionManager.setRequestedAction(
            ConfirmableActionRequested(method = steps.pendingMethod, id = attributes?.id)
        )

        when (val method = steps.pendingMethod) {
            ConfirmableMethod.OTP,
            ConfirmableMethod.PIN,
            ConfirmableMethod.EMAIL -> {
                // Length and format come from the response's meta for this method and default to 0
                // and DIGITS. If no meta is found, no code is requested.
                result.findMetaForMethod(method)?.let { meta ->
                    confirmableService.actionManager.viewModel.requestCode(
                        ConfirmableCodeParameters(
                            length = meta.length ?: 0,
                            format = meta.format ?: CodeFormat.DIGITS,
                            type = method
                        )
                    )
                }
            }
            // These two methods always request a 4-digit numeric code, whatever the response
            // contains.
            ConfirmableMethod.TXPIN,
            ConfirmableMethod.PAYPIN -> confirmableService.actionManager.viewModel.requestCode(
                ConfirmableCodeParameters(
                    length = 4,
                    format = CodeFormat.DIGITS,
                    type = method
                )
            )
            // No typed code is requested for these methods; the whole response goes to the view.
            ConfirmableMethod.PUSHOTP,
            ConfirmableMethod.SMS_OTP -> confirmableService.actionManager.view.showResponse(result)
            else -> {
                // Do nothing
            }
        }
    }
}

/**
 * Read the "successive_failures" parameter of an error feedback (0 when absent)
 */
internal fun countSuccessiveFailures(list: List<SBSErrorResponse.Parameters?>?): Int =
    list?.firstOrNull { it?.code == "successive_failures" }?.value?.toIntOrNull() ?: 0

/**
 * Only the first feedback is examined. Any exception during parsing or mapping, or a body without
 * feedbacks, yields CONFIRMABLE_FAILED with no raw text.
 */
internal fun String.parseError(code: Int): ConfirmableExeption = try {
    val error = Gson().fromJson(this, SBSErrorResponse::class.java)
    val feedback = error?.feedbacks?.firstOrNull()
    if (feedback == null) {
        ConfirmableExeption(CONFIRMABLE_FAILED, null, null)
    } else when (code) {
        // A 400 is treated as a wrong code. Its successive_failures value "3" gives 3, and a
        // missing or non-numeric value gives 0.
        400 -> ConfirmableExeption(
            CONFIRMABLE_INVALID_CODE,
            raw = this,
            successiveFailures = countSuccessiveFailures(feedback.parameters)
        )

        404, 409 -> {
            // Remove everything before unique code (last "/" in path)
            // Ex : AUTHENTICATOR/CONFIRMATIONS/5b0748ab-258c-4fdc-bd49-37acfd694417.completed -> completed
            var newCode = feedback.code

            newCode = newCode.split("/").last() // Remove everything before unique code
            // The part after the last dot is kept, and an all-uppercase suffix is lowercased. For
            // example, "A/B/X.EXPIRED" becomes "X.EXPIRED", then "expired". A mixed-case suffix
            // such as "alreadyConfirmed" is kept as it is.
            newCode = newCode.split(".").last().let { if (it == it.uppercase()) it.lowercase() else it } // To manage codes like: CONFIRMABLE.FAILED.EXPIRED

            // An unknown suffix falls back to CONFIRMABLE_FAILED, still carrying the raw body.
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
    ConfirmableExeption(CONFIRMABLE_FAILED, null, null)
}
