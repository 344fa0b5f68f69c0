/*
 * Each test feeds a response body to the success handler of a confirmable-action callback and
 * checks which flow hooks fire and what `liveData` ends up holding. One object implements both the
 * view model and the view, and every hook appends a label to `seen`. The manager wires that object
 * into an endpoint, and the callback built from that endpoint is driven directly with Retrofit
 * responses. Bodies are either raw strings or the stub server's JSON for a `Confirmables.Action`
 * with a chosen method and state. A last check maps a 409 error body's feedback code to an action.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.stubs.server.Confirmables
import com.lornedor.stubs.server.StubServers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

/**
 * The confirmation flow's branches on the action the gateway answers: a pending push or SMS code
 * goes to the screen, a completed action ends the flow, a failed one fails it, a body that is no
 * action reports invalid fields.
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmableStatesTest {

    private val seen = mutableListOf<String>()
    /**
     * The same object is passed to the manager twice, so every hook lands in one ordered list.
     * `flowFailed` also records the action's state, which lets a test tell which failure reached
     * it.
     */
    private val flow = object : ConfirmableCodeViewModel, ConfirmableCodeView {
        override fun requestCode(parameters: ConfirmableCodeParameters) { seen += "code" }
        override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) { seen += "confirmed" }
        override fun flowCompleted(result: ConfirmableResponse?) { seen += "completed" }
        override fun flowFailed(result: ConfirmableResponse?) { seen += "failed ${result?.data?.attributes?.state}" }
        override fun showResponse(confirmableResponse: ConfirmableResponse) { seen += "show ${confirmableResponse.data?.id}" }
    }
    private val manager = ConfirmableActionManager(flow, flow)
    private val liveData = MutableLiveData<Any?>()
    /**
     * The endpoint gets an id and an empty JSON request body. The cast exposes `handleSuccess`, so
     * tests can hand in responses without any network call.
     */
    private val callback = ConfirmableActionEndpoint(mutableListOf("id", "{}".toRequestBody()), manager)
        .createCallback<okhttp3.ResponseBody>(liveData) as ConfirmableCallback

    /**
     * Wraps the text as a successful `application/json` body. An empty string gives an empty body,
     * which `anEmptyBodyReportsInvalidFields` relies on.
     */
    private fun answer(body: String) = callback.handleSuccess(Response.success(body.toResponseBody("application/json".toMediaType())))

    /**
     * The id encodes method and state: for example, `action("sms_otp", "pending")` has id
     * "act-sms_otp-pending", which is what the "show" entries carry. The state is set after
     * construction through `also`.
     */
    private fun action(method: String, state: String) = Confirmables.Action("act-$method-$state", "user", null, "payment",
        mapOf("amount" to "10.00"), method) {}.also { it.state = state }

    /**
     * Serialises the stub server's own JSON for the action, so the callback parses the same shape
     * the stub gateway produces.
     */
    private fun answer(action: Confirmables.Action) = answer(Gson().toJson(StubServers.shared.confirmables.actionJson(action)))

    @Test
    fun actionStatesDriveTheFlow() {
        answer(action("push_otp", "pending"))
        answer(action("sms_otp", "pending"))
        answer(action("sms_otp", "completed"))
        answer(action("sms_otp", "failed"))
        // Both pending actions (push and SMS) show the response, the completed one ends the flow
        // and the failed one fails it with state "failed". Neither `requestCode` nor
        // `flowConfirmed` fires for these four bodies.
        assertEquals(listOf("show act-push_otp-pending", "show act-sms_otp-pending", "completed", "failed failed"), seen)

        // A bare body with only an id and a pending state adds nothing to `seen`, so its size
        // stays 4, and `liveData` receives an ERROR resource instead.
        answer("""{"data":{"id":"x","attributes":{"state":"pending"}}}""")
        assertEquals(4, seen.size)
        assertEquals(Resource.STATUS.ERROR, (liveData.value as Resource<*>).status)
    }

    @Test
    fun anEmptyBodyReportsInvalidFields() {
        answer("")
        assertEquals(emptyList<String>(), seen)
        assertEquals(Resource.STATUS.ERROR, (liveData.value as Resource<*>).status)
    }

    @Test
    fun aPendingCodeWithNoIncludedMetaRequestsNoCode() {
        // A required "otp" step with an empty `included` list fires no hook at all, not even
        // `requestCode`.
        answer("""{"data":{"id":"x","attributes":{"state":"pending"}},"steps":{"required":["otp"]},"included":[]}""")
        assertEquals(emptyList<String>(), seen)
    }

    @Test
    fun aDottedUpperCaseExpiredCodeMapsToExpired() {
        // `parseError` takes the HTTP status. The dotted upper-case feedback code must still map
        // to `CONFIRMABLE_EXPIRED`.
        val error = """{"feedbacks":[{"code":"CONFIRMABLE.FAILED.EXPIRED"}]}""".parseError(409)
        assertEquals(ConfirmableAction.CONFIRMABLE_EXPIRED, error.action)
    }
}
