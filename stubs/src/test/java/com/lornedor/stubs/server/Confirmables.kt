// Stand-in for the gateway's confirmables service (https://api.<hostBaseUrl>/dbs/foundation/confirmables/v1):
// trusted devices (RSA key, JWE challenge) and confirmable actions, whose codes go out by push or SMS outbox.
package com.lornedor.stubs.server

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse

class Confirmables(private val idp: IdentityProvider) {

    class Device(val id: String, val userId: String, var name: String, val os: String, val publicKey: RSAPublicKey,
                 val challenge: String, var state: String, var verifiedAt: String? = null,
                 var lastSuccessAt: String? = null, var lastFailedAt: String? = null, var failures: Int = 0)

    class Action(val id: String, val userId: String, val customerId: String?, val kind: String,
                 val payload: Map<String, Any?>, val method: String, val onConfirmed: () -> Unit) {
        var state = "pending"
        var code = ""
        var authCode: String? = null
        var attempts = 0
        var refreshCount = 0
        val createdAt: String = FoundationGateway.now()
        val expiresAt: Long = System.currentTimeMillis() + 5 * 60 * 1000
        var failure: String? = null
        var deviceId: String? = null
        /** What the action confirms, as the gateway includes it beside the device (e.g. a payment's transfer kind). */
        var included: List<Map<String, Any?>> = emptyList()
    }

    /** A push for the app: the FCM data map ("data" holds {"jwe": ...}) and whom it is for. */
    data class Push(val userId: String, val deviceId: String, val data: Map<String, String>)

    data class Sms(val phone: String, val text: String, val code: String)

    val devices = CopyOnWriteArrayList<Device>()
    val actions = CopyOnWriteArrayList<Action>()
    val pushOutbox = CopyOnWriteArrayList<Push>()
    val smsOutbox = CopyOnWriteArrayList<Sms>()
    private val random = SecureRandom()

    val codeLength = 6
    val attemptLimit = 3
    val refreshLimit = 3

    fun routes(routes: Routes) {
        val base = "/dbs/foundation/confirmables/v1"
        routes.post("$base/devices/push-otp") { authed(it) { s -> uploadKey(it, s) } }
        routes.get("$base/devices/push-otp") { authed(it) { s -> currentPushDevice(s) } }
        routes.delete("$base/devices/push-otp/{id}") { authed(it) { s -> removeDevice(it.param("id"), s) } }
        routes.put("$base/devices/{id}/pk-verification") { authed(it) { s -> verifyKey(it, s) } }
        routes.post("$base/devices/{id}/enable") { authed(it) { s -> enable(it, s) } }
        routes.get("$base/devices") { authed(it) { s -> deviceList(it, s) } }
        routes.get("$base/devices/{id}") { authed(it) { s -> device(it.param("id"), s)?.let { d -> json(mapOf("data" to deviceJson(d))) } ?: notFound("device") } }
        routes.put("$base/devices/{id}") { authed(it) { s -> renameDevice(it, s) } }
        routes.delete("$base/devices/{id}") { authed(it) { s -> removeDevice(it.param("id"), s) } }

        routes.get("$base/actions/{id}") { authed(it) { s -> action(it, s)?.let { a -> json(actionJson(a)) } ?: notFound("action") } }
        routes.put("$base/actions/{id}") { authed(it) { s -> confirm(it, s) } }
        routes.delete("$base/actions/{id}") { authed(it) { s -> cancel(it, s) } }
        routes.post("$base/actions/{id}/refresh") { authed(it) { s -> refresh(it, s) } }
    }

    private fun authed(call: Call, handler: (IdentityProvider.Session) -> MockResponse): MockResponse {
        val session = idp.session(call.header("Authorization"))
            ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        if (session.user == null) return error(403, "forbidden", "No user in token")
        return synchronized(this) { handler(session) }
    }

    // --- devices ---
    private fun deviceJson(d: Device) = mapOf("id" to d.id, "type" to "devices",
        "attributes" to mapOf("name" to d.name, "os" to d.os, "state" to d.state, "key_handle" to d.id,
            "challenge" to null, "existing_keys" to emptyList<String>(), "last_failed_at" to d.lastFailedAt,
            "last_success_at" to d.lastSuccessAt, "successive_failures" to d.failures, "verified_at" to d.verifiedAt),
        "meta" to mapOf("format" to "numeric", "length" to codeLength, "step" to "push_otp"))

    private fun device(id: String, session: IdentityProvider.Session) =
        devices.firstOrNull { it.id == id && it.userId == session.user!!.id }

    private fun uploadKey(call: Call, session: IdentityProvider.Session): MockResponse {
        val attributes = call.json.at("data", "attributes") ?: return error(422, "invalid_request", "data.attributes missing")
        val pem = attributes.string("public_key") ?: return error(422, "invalid_public_key", "public_key missing")
        val key = runCatching { parsePublicKey(pem) }.getOrNull() ?: return error(422, "invalid_public_key", "not an RSA public key")
        val device = Device(UUID.randomUUID().toString(), session.user!!.id, attributes.string("name") ?: "Device",
            attributes.string("os") ?: "android", key, UUID.randomUUID().toString(), "unverified")
        devices.add(device)
        return json(mapOf("data" to mapOf("id" to device.id, "type" to "devices",
            "attributes" to mapOf("jwe" to encrypt(key, device.challenge)))), 201)
    }

    private fun verifyKey(call: Call, session: IdentityProvider.Session): MockResponse {
        val device = device(call.param("id"), session) ?: return notFound("device")
        val answer = call.json.string("data", "attributes", "decrypted_data")
        if (answer != device.challenge) {
            device.failures++
            device.lastFailedAt = FoundationGateway.now()
            return error(422, "challenge_mismatch", "decrypted_data does not match")
        }
        device.state = "verified"
        device.verifiedAt = FoundationGateway.now()
        return json(mapOf("data" to mapOf("id" to device.id, "type" to "devices", "attributes" to mapOf("jwe" to ""))))
    }

    private fun enable(call: Call, session: IdentityProvider.Session): MockResponse {
        val device = device(call.param("id"), session) ?: return notFound("device")
        if (device.state != "verified") return error(422, "device_not_verified", "verify the key first")
        val action = create(session, "device_enable", mapOf("name" to device.name, "os" to device.os),
            exceptDevice = device.id) {
            devices.filter { it.userId == device.userId && it.id != device.id && it.state == "enabled" }
                .forEach { it.state = "disabled" }
            device.state = "enabled"
        }
        return json(actionJson(action), 201)
    }

    private fun currentPushDevice(session: IdentityProvider.Session): MockResponse {
        val device = devices.lastOrNull { it.userId == session.user!!.id && it.state != "removed" }
            ?: return notFound("push otp device")
        return json(mapOf("data" to mapOf("id" to device.id, "type" to "devices",
            "attributes" to mapOf("state" to device.state), "meta" to mapOf("format" to "numeric", "length" to codeLength))))
    }

    private fun deviceList(call: Call, session: IdentityProvider.Session): MockResponse {
        val state = call.query("state")
        val list = devices.filter { it.userId == session.user!!.id && it.state != "removed" && (state == null || it.state == state) }
        return json(mapOf("data" to list.map { deviceJson(it) }))
    }

    private fun renameDevice(call: Call, session: IdentityProvider.Session): MockResponse {
        val device = device(call.param("id"), session) ?: return notFound("device")
        val name = call.json.string("data", "attributes", "name")?.takeIf { it.isNotBlank() }
            ?: return error(422, "invalid_name", "name missing")
        device.name = name
        return json(deviceJson(device))
    }

    private fun removeDevice(id: String, session: IdentityProvider.Session): MockResponse {
        val device = device(id, session) ?: return notFound("device")
        devices.remove(device)
        return noContent()
    }

    // --- actions ---
    /** A pending action of the session's user: push_otp to an enabled device (not exceptDevice), else sms_otp. */
    fun create(session: IdentityProvider.Session, kind: String, payload: Map<String, Any?>,
               exceptDevice: String? = null, onConfirmed: () -> Unit): Action {
        val user = session.user!!
        val device = devices.lastOrNull { it.userId == user.id && it.state == "enabled" && it.id != exceptDevice }
        val action = Action(UUID.randomUUID().toString(), user.id, session.customerId, kind, payload,
            if (device != null) "push_otp" else "sms_otp", onConfirmed)
        action.deviceId = device?.id
        actions.add(action)
        sendCode(action, session.clientId)
        return action
    }

    private fun sendCode(action: Action, clientId: String) {
        action.code = (1..codeLength).joinToString("") { random.nextInt(10).toString() }
        val user = idp.user(action.userId)!!
        val device = action.deviceId?.let { id -> devices.firstOrNull { it.id == id } }
        if (device != null) {
            val content = gson.toJson(mapOf("action" to action.id, "code" to action.code,
                "confirmable_device_uuid" to device.id, "kind" to action.kind,
                "action_created_at" to action.createdAt, "clientId" to clientId))
            pushOutbox.add(Push(user.id, device.id, mapOf("data" to gson.toJson(mapOf("jwe" to encrypt(device.publicKey, content))),
                "command" to "confirmable_action")))
        } else {
            smsOutbox.add(Sms(user.phone, "Your confirmation code is ${action.code}", action.code))
        }
    }

    private fun action(call: Call, session: IdentityProvider.Session): Action? =
        actions.firstOrNull { it.id == call.param("id") && it.userId == session.user!!.id }?.also { expire(it) }

    private fun expire(action: Action) {
        if (action.state == "pending" && System.currentTimeMillis() > action.expiresAt) {
            action.state = "failed"
            action.failure = "expired"
        }
    }

    fun actionJson(a: Action): Map<String, Any?> {
        // The gateway names an action that waits for its code "created" (the app waits on it).
        val state = if (a.state == "pending") "created" else a.state
        val steps = mapOf("required" to listOf(a.method),
            "completed" to if (a.state == "completed") listOf(a.method) else emptyList(),
            "available_escalations" to emptyList<Any>())
        val attributes = mapOf("state" to state, "kind" to a.kind, "flow" to a.kind,
            "created_at" to a.createdAt, "expires_at" to java.time.Instant.ofEpochMilli(a.expiresAt).toString(),
            "refresh_count" to a.refreshCount, "refresh_limit" to refreshLimit, "steps" to steps,
            "auth_code" to a.authCode, "payload" to a.payload,
            "failure_reason" to a.failure?.let { mapOf("klass" to it, "message" to it, "detail" to it, "status" to 422) })
        return mapOf("data" to mapOf("id" to a.id, "type" to "confirmable_actions", "attributes" to attributes),
            "id" to a.id, "state" to state, "flow" to a.kind, "steps" to steps,
            "links" to mapOf("status" to "/dbs/foundation/confirmables/v1/actions/${a.id}"),
            "included" to listOf(mapOf("type" to "fos-confirmable-device-" + if (a.method == "push_otp") "PUSHOTP" else "SMS_OTP",
                "id" to (a.deviceId ?: a.id), "meta" to mapOf("length" to codeLength, "format" to "numeric"),
                "attributes" to a.payload)) + a.included)
    }

    private fun confirm(call: Call, session: IdentityProvider.Session): MockResponse {
        val action = action(call, session) ?: return notFound("action")
        if (action.state != "pending") return error(422, "action_not_pending", "state is ${action.state}")
        val attributes = call.json.at("data", "attributes") ?: return error(422, "invalid_request", "data.attributes missing")
        val code = attributes.string(action.method) ?: return error(422, "invalid_method", "${action.method} expected")
        if (action.method == "push_otp" && attributes.string("confirmable_device_id") != action.deviceId) {
            return error(422, "invalid_device", "code from another device")
        }
        if (code != action.code) {
            action.attempts++
            if (action.attempts >= attemptLimit) {
                action.state = "failed"
                action.failure = "too_many_attempts"
            }
            return json(actionJson(action), 422)
        }
        action.onConfirmed()
        action.state = "completed"
        action.authCode = UUID.randomUUID().toString()
        action.deviceId?.let { id -> devices.firstOrNull { it.id == id }?.lastSuccessAt = FoundationGateway.now() }
        return json(actionJson(action))
    }

    private fun cancel(call: Call, session: IdentityProvider.Session): MockResponse {
        val action = action(call, session) ?: return notFound("action")
        if (action.state == "pending") action.state = "cancelled"
        return json(actionJson(action))
    }

    private fun refresh(call: Call, session: IdentityProvider.Session): MockResponse {
        val action = action(call, session) ?: return notFound("action")
        if (action.state != "pending") return error(422, "action_not_pending", "state is ${action.state}")
        if (action.refreshCount >= refreshLimit) return error(422, "refresh_limit_reached", "no more codes")
        action.refreshCount++
        action.attempts = 0
        sendCode(action, session.clientId)
        return json(actionJson(action))
    }

    private fun parsePublicKey(pem: String): RSAPublicKey {
        val base64 = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
            .filterNot { it.isWhitespace() }
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(base64))) as RSAPublicKey
    }

    private fun encrypt(key: RSAPublicKey, content: String): String =
        JWEObject(JWEHeader(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A256GCM), Payload(content))
            .apply { encrypt(RSAEncrypter(key)) }.serialize()
}
