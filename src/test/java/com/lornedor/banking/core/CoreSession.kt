package com.lornedor.banking.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableCodeView
import com.lornedor.foundation.confirmableoperations.ConfirmableCodeViewModel
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.stubs.server.StubServers
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.koin.core.context.GlobalContext

/** A screen's lifecycle, resumed: what the controllers observe their answers with. */
internal class ResumedOwner : LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    override val lifecycle: Lifecycle get() = registry
}

/**
 * Signs [user] in at the identity provider stand-in (authorization code) and keeps the tokens as the
 * app does, through the SessionController.
 */
internal fun signIn(user: String = "stub.user") {
    val http = OkHttpClient.Builder().followRedirects(false).build()
    val idp = "https://idp.${StubServers.shared.host}/auth/realms/neo-customer/protocol/openid-connect"
    val redirect = "app://signin"
    val location = http.newCall(Request.Builder().url("$idp/auth?response_type=code&client_id=app&redirect_uri=$redirect&login_hint=$user").build())
        .execute().use { it.header("Location")!! }
    val code = ("https://x/?" + location.substringAfter('?')).toHttpUrl().queryParameter("code")!!
    val body = FormBody.Builder().add("grant_type", "authorization_code").add("client_id", "app").add("code", code)
        .add("redirect_uri", redirect).build()
    val tokens = http.newCall(Request.Builder().url("$idp/token").post(body).build()).execute().use { JSONObject(it.body!!.string()) }
    GlobalContext.get().get<SessionController>().saveSession(tokens.getString("access_token"), tokens.getString("refresh_token"),
        tokens.getString("id_token"), tokens.getInt("expires_in"))
}

/** The confirmation screen's part: records what the confirmable flow shows and how it ends. */
internal class ConfirmationScreen : ConfirmableCodeViewModel, ConfirmableCodeView {
    var shown: ConfirmableResponse? = null
    var completed = false
    val manager = ConfirmableActionManager(this, this)
    override fun requestCode(parameters: ConfirmableCodeParameters) {}
    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {}
    override fun flowCompleted(result: ConfirmableResponse?) { completed = true }
    override fun showResponse(confirmableResponse: ConfirmableResponse) { shown = confirmableResponse }
}
