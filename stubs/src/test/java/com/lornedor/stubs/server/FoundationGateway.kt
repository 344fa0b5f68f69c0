// Stand-in for the API gateway's dbs/foundation and onboarding customer routes (https://api.<hostBaseUrl>):
// configuration, the current user and profiles, consents, push token, secure messages, SME team; bearer tokens only.
package com.lornedor.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.MockResponse

class FoundationGateway(private val idp: IdentityProvider, private val customers: Map<String, Customer>,
                        private val confirmables: Confirmables) {

    data class Customer(
        val id: String,
        val name: String,
        /** "retail" or "business". */
        val category: String,
        val customerNumber: String,
        val kycStatus: String = "approved",
        val workflowCode: String = "retail_onboarding",
        /** What a sign-up posted (a customer its onboarding made): these answer in place of the user's registration. */
        val details: Map<String, String> = emptyMap(),
    )

    class Message(val id: String, val categoryId: String, val threadId: String, val content: String,
                  val fromCustomer: Boolean, val createdAt: String, var readAt: String?,
                  val attachments: List<Attachment>)

    /** [signature] signs the download address the content route gives (no bearer token on the download). */
    class Attachment(val id: String, val fileName: String, val contentType: String, val content: String) {
        val signature: String = UUID.randomUUID().toString()
    }

    class Invitation(val uid: String, val customerId: String, val firstName: String?, val lastName: String?,
                     val roles: List<String>, var status: String, val expiry: String)

    // --- state ---
    val fields = linkedMapOf(
        "country" to listOf("ET", "KE", "US"),
        "nationality" to listOf("ET", "KE", "US"),
        "occupation" to listOf("employed", "self_employed", "student", "retired"),
        "source_of_funds" to listOf("salary", "business", "savings"),
        "gender" to listOf("female", "male"),
    )
    val bankReferenceItems = linkedMapOf(
        "branches" to listOf("BR-001" to "Main Branch", "BR-002" to "City Branch"),
        "banks" to listOf("BNK-01" to "First Example Bank", "BNK-02" to "Second Example Bank"),
    )
    val consents = listOf(
        Triple("terms_and_conditions", "Terms and conditions", true),
        Triple("privacy_policy", "Privacy policy", true),
        Triple("marketing", "Marketing messages", false),
    )
    /** user id -> consent identifier -> accepted */
    val userConsents = HashMap<String, MutableMap<String, Boolean>>()
    /** package -> locale -> translations */
    val translations = HashMap<String, MutableMap<String, JsonObject>>()
    val theme = linkedMapOf(
        "primaryColor" to "#0B5FFF", "secondaryColor" to "#00A19A", "grayLight" to "#F2F2F2",
        "grayBase" to "#E0E0E0", "grayMedium" to "#9E9E9E", "grayDark" to "#616161", "grayDarkest" to "#212121",
        "fontPrimary" to "#212121", "fontSecondary" to "#616161", "fontTertiary" to "#9E9E9E",
        "fontAccent" to "#0B5FFF", "fontLink" to "#0B5FFF", "buttonBackground" to "#0B5FFF",
        "buttonText" to "#FFFFFF", "buttonPrimary" to "#0B5FFF", "buttonHover" to "#0A52DB",
        "buttonDisabled" to "#BDBDBD", "buttonPressed" to "#0946BA", "buttonFocus" to "#0A52DB",
        "buttonBorder" to "#0B5FFF", "buttonSelected" to "#0946BA", "fontFamilyPrimary" to "sans-serif",
        "fontFamilySecondary" to "sans-serif-medium",
    )
    /** user id -> push token registration (identifier, os, confirmable device id) */
    val pushTokens = HashMap<String, Map<String, String>>()
    val categories = listOf("general" to "General", "cards" to "Cards", "payments" to "Payments")
    /** customer id -> messages */
    val messages = HashMap<String, MutableList<Message>>()
    val roles = listOf(
        Triple("admin", "Administrator", "Manages the team and approves payments"),
        Triple("approver", "Approver", "Approves payments"),
        Triple("viewer", "Viewer", "Sees accounts and transactions"),
    )
    /** customer id -> user id -> role ids */
    val memberships = HashMap<String, MutableMap<String, MutableList<String>>>()
    val invitations = CopyOnWriteArrayList<Invitation>()
    val transactionSyncRequests = AtomicInteger()
    /** customer id -> locale set through the onboarding locale route */
    val locales = HashMap<String, String>()

    private val ids = AtomicInteger(1000)
    private fun nextId(prefix: String) = "$prefix-${ids.incrementAndGet()}"

    fun routes(routes: Routes) {
        val onboarding = "/dbs/onboarding/customers/v1"
        routes.get("$onboarding/configuration/fields") { authed(it) { _ -> fieldsAnswer(it) } }
        routes.get("$onboarding/configuration/bank-reference-items") { authed(it) { _ -> bankReferenceAnswer(it) } }
        routes.get("$onboarding/configuration/consents") { authed(it) { _ -> json(consentDetails(it.queries("consent_identifier[]").flatMap { v -> v.split(',') })) } }
        routes.get("/dbs/foundation/configuration/v1/languages/search") { authed(it) { _ -> languagesAnswer(it) } }
        routes.get("/dbs/foundation/configuration/v1/themes/search") { authed(it) { _ -> json(listOf(mapOf("package" to it.query("package"), "values" to theme))) } }

        routes.get("$onboarding/users/current") { authed(it) { s -> currentUser(s) } }
        routes.get("$onboarding/customers/current") { authed(it) { s -> currentCustomer(s) } }
        routes.get("$onboarding/users/{user_id}/access-profiles") { authed(it) { s -> accessProfiles(it, s) } }
        routes.get("$onboarding/customers/{id}/kyc_status") { authed(it) { s -> kycStatus(it, s) } }
        routes.put("$onboarding/workflow/customers/{uuid}/locale") { authed(it) { _ -> setLocale(it) } }
        routes.get("$onboarding/users/{user_id}/consents") { authed(it) { s -> userConsentList(it, s) } }
        routes.put("$onboarding/users/{user_id}/consents") { authed(it) { s -> updateUserConsent(it, s) } }
        routes.post("/dbs/banking/transaction/v1/transactions-sync-requests") { authed(it) { _ ->
            json(mapOf("id" to transactionSyncRequests.incrementAndGet().toString(), "status" to "accepted"), 202)
        } }

        routes.post("/dbs/foundation/communications/v1/push_notification_token") { authed(it) { s -> registerPushToken(it, s) } }
        routes.delete("/dbs/foundation/communications/v1/push_notification_token") { authed(it) { s ->
            if (pushTokens.remove(s.user!!.id) != null) noContent() else notFound("push notification token")
        } }

        val ebox = "/dbs/foundation/ebox/v2"
        routes.get("$ebox/categories") { authed(it) { _ -> json(categories.map { (id, name) -> mapOf("id" to id, "name" to name) }) } }
        routes.get("$ebox/messages") { authed(it) { s -> messageList(it, s) } }
        routes.get("$ebox/messages/count") { authed(it) { s -> json(mapOf("unread" to inbox(s).count { m -> !m.fromCustomer && m.readAt == null })) } }
        routes.post("$ebox/messages") { authed(it) { s -> sendMessage(it, s) } }
        routes.patch("$ebox/messages/{messageId}") { authed(it) { s -> updateMessage(it, s) } }
        routes.get("$ebox/messages/{messageId}/attachments/{attachmentId}/content") { authed(it) { s -> attachment(it, s) } }
        routes.get("$ebox/files/{attachmentId}") { download(it) }

        routes.get("$onboarding/user-invitations/roles") { authed(it) { _ -> json(roles.map { (id, label, d) -> mapOf("id" to id, "label" to label, "description" to d) }) } }
        routes.get("$onboarding/customers/{customerId}/users") { authed(it) { s -> team(it, s) } }
        routes.post("$onboarding/customers/{customerId}/user-invitations") { authed(it) { s -> invite(it, s) } }
        routes.delete("$onboarding/customers/{customerId}/user-invitations/{invitationId}") { authed(it) { s -> deleteInvitation(it, s) } }
        routes.put("$onboarding/customers/{customerId}/users/{userId}/roles") { authed(it) { s -> updateRoles(it, s) } }
        routes.delete("$onboarding/customers/{customerId}/users/{userId}") { authed(it) { s -> removeMember(it, s) } }
    }

    /** The handler runs only for a valid bearer token of a signed-in user (401 otherwise). */
    private fun authed(call: Call, handler: (IdentityProvider.Session) -> MockResponse): MockResponse {
        val session = idp.session(call.header("Authorization"))
            ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        if (session.user == null && !call.path.contains("/configuration")) return error(403, "forbidden", "No user in token")
        return synchronized(this) { handler(session) }
    }

    private fun customerOf(session: IdentityProvider.Session): Customer? = session.customerId?.let { customers[it] }

    private fun mayAct(session: IdentityProvider.Session, customerId: String) =
        session.user?.customerIds?.contains(customerId) == true

    // --- configuration ---
    private fun fieldsAnswer(call: Call): MockResponse {
        val names = call.queries("field_name[]").flatMap { it.split(',') }.filter { it.isNotEmpty() }
        return json(names.map { mapOf("field_name" to it, "values" to (fields[it] ?: emptyList())) })
    }

    private fun bankReferenceAnswer(call: Call): MockResponse {
        val items = bankReferenceItems[call.query("list_id")] ?: return json(emptyList<Any>())
        return json(items.map { (id, name) -> mapOf("item_id" to id, "item_name" to name) })
    }

    private fun consentDetails(identifiers: List<String>): List<Map<String, Any?>> =
        consents.withIndex().filter { identifiers.isEmpty() || it.value.first in identifiers }.map { (i, c) ->
            mapOf("id" to i + 1, "consent_identifier" to c.first, "consent_name" to c.second,
                "consent_description" to "${c.second} of the service", "status" to "active",
                "mandatory" to c.third, "locales" to listOf("en"),
                "locale_specific_attributes" to listOf(mapOf("locale" to "en", "consent_name" to c.second,
                    "consent_description" to "${c.second} of the service")))
        }

    private fun languagesAnswer(call: Call): MockResponse {
        val pkg = call.query("package") ?: ""
        val locale = call.query("locale") ?: "en"
        val known = translations[pkg]?.get(locale)
        return when {
            known != null -> json(listOf(mapOf("package" to pkg, "locale" to locale, "translations" to known)))
            locale == "en" -> json(listOf(mapOf("package" to pkg, "locale" to "en", "translations" to JsonObject())))
            else -> json(emptyList<Any>())
        }
    }

    // --- user and customer ---
    private fun currentUser(session: IdentityProvider.Session): MockResponse {
        val user = session.user!!
        val customer = customerOf(session)
        return json(mapOf("data" to mapOf("id" to user.id, "type" to "users", "attributes" to mapOf(
            "email" to user.email, "adr_mobile" to user.phone, "adr_city" to "Addis Ababa", "adr_country" to "ET",
            "adr_post_code" to "1000", "adr_street" to "1 Example Street", "customer_number" to customer?.customerNumber,
            "birthplace" to "Addis Ababa", "birthday" to "1990-01-01", "first_name" to user.givenName,
            "last_name" to user.familyName, "nationality" to "ET"))))
    }

    private fun currentCustomer(session: IdentityProvider.Session): MockResponse {
        val user = session.user!!
        val customer = customerOf(session) ?: return notFound("customer")
        return json(mapOf("data" to mapOf("id" to customer.id, "type" to "customers", "attributes" to mapOf(
            "salutation" to null, "first_name" to user.givenName, "last_name" to user.familyName, "email" to user.email,
            "mobile_number" to user.phone, "date_of_birth" to "1990-01-01", "birthplace" to "Addis Ababa", "nationality" to "ET",
            "street" to "1 Example Street", "city" to "Addis Ababa", "state" to null, "postal_code" to "1000", "country" to "ET",
            "category" to customer.category, "cbs_identifier" to customer.customerNumber, "dbs_identifier" to customer.id,
            "legal_name" to customer.name, "partner_customer_references" to listOf(mapOf("partner_uid" to "billers",
                "partner_customer_id" to customer.customerNumber, "partner_customer_reference" to customer.customerNumber))) + customer.details)))
    }

    private fun accessProfiles(call: Call, session: IdentityProvider.Session): MockResponse {
        val user = session.user!!
        if (call.param("user_id") != user.id) return error(403, "forbidden", "Other user's profiles")
        return json(user.customerIds.mapNotNull { customers[it] }.map {
            mapOf("customer_id" to it.id, "customer_name" to it.name, "customer_category" to it.category, "status" to "ACTIVE")
        })
    }

    private fun kycStatus(call: Call, session: IdentityProvider.Session): MockResponse {
        val id = call.param("id")
        if (!mayAct(session, id)) return error(403, "forbidden", "No access to customer $id")
        val customer = customers[id] ?: return notFound("customer $id")
        return json(mapOf("data" to mapOf("id" to id, "type" to "kyc_status", "attributes" to mapOf(
            "workflow_code" to customer.workflowCode, "kyc_status" to customer.kycStatus, "expiration_days" to 365,
            "is_blocking" to false, "is_action_required" to (customer.kycStatus != "approved"),
            "is_document_submitted" to true, "admin_taken_over" to false))))
    }

    private fun setLocale(call: Call): MockResponse {
        val locale = call.json.string("locale") ?: call.json.string("data", "attributes", "locale")
            ?: return error(422, "invalid_locale", "locale missing")
        locales[call.param("uuid")] = locale
        return json(mapOf("id" to call.param("uuid"), "locale" to locale))
    }

    private fun userConsentList(call: Call, session: IdentityProvider.Session): MockResponse {
        val user = session.user!!
        if (call.param("user_id") != user.id) return error(403, "forbidden", "Other user's consents")
        val accepted = userConsents[user.id] ?: emptyMap()
        return json(consents.withIndex().filter { it.value.first in accepted }.map { (i, c) ->
            mapOf("id" to i + 1, "consent_identifier" to c.first, "accepted" to accepted[c.first], "locale" to "en")
        })
    }

    private fun updateUserConsent(call: Call, session: IdentityProvider.Session): MockResponse {
        val user = session.user!!
        if (call.param("user_id") != user.id) return error(403, "forbidden", "Other user's consents")
        val identifier = call.json.string("consent_identifier") ?: return error(422, "invalid_consent", "consent_identifier missing")
        val index = consents.indexOfFirst { it.first == identifier }
        if (index < 0) return notFound("consent $identifier")
        val accepted = call.json.at("accepted")?.asBoolean ?: return error(422, "invalid_consent", "accepted missing")
        if (!accepted && consents[index].third) return error(422, "mandatory_consent", "$identifier can't be withdrawn")
        userConsents.getOrPut(user.id) { HashMap() }[identifier] = accepted
        return json(mapOf("id" to index + 1, "consent_identifier" to identifier, "accepted" to accepted,
            "locale" to (call.json.string("locale") ?: "en")))
    }

    // --- push token ---
    private fun registerPushToken(call: Call, session: IdentityProvider.Session): MockResponse {
        val attributes = call.json.at("data", "attributes") ?: return error(422, "invalid_request", "data.attributes missing")
        val identifier = attributes.string("identifier")?.takeIf { it.isNotEmpty() } ?: return error(422, "invalid_request", "identifier missing")
        val registration = mapOf("identifier" to identifier, "os" to (attributes.string("os") ?: ""),
            "confirmable_device_id" to (attributes.string("confirmable_device_id") ?: ""))
        pushTokens[session.user!!.id] = registration
        return json(mapOf("data" to mapOf("id" to session.user.id, "type" to "push_notification_tokens", "attributes" to registration)), 201)
    }

    // --- secure messages ---
    private fun inbox(session: IdentityProvider.Session): MutableList<Message> =
        messages.getOrPut(session.customerId ?: session.user!!.id) {
            CopyOnWriteArrayList(listOf(Message(nextId("msg"), "general", nextId("thr"),
                "Welcome to your secure inbox.", false, now(), null, emptyList())))
        }

    private fun messageJson(m: Message, session: IdentityProvider.Session): Map<String, Any?> = mapOf(
        "id" to m.id, "type" to if (m.fromCustomer) "sent" else "received",
        "category" to mapOf("id" to m.categoryId, "name" to categories.firstOrNull { it.first == m.categoryId }?.second),
        "customer" to mapOf("id" to session.customerId),
        "thread" to mapOf("id" to m.threadId),
        "content" to m.content, "createdAt" to m.createdAt, "readAt" to m.readAt, "deleteAt" to null,
        "attachments" to m.attachments.map { mapOf("id" to it.id, "fileName" to it.fileName, "contentType" to it.contentType) })

    /** Newest first; "range" is "start-end" (inclusive); "threadId" keeps one thread. */
    private fun messageList(call: Call, session: IdentityProvider.Session): MockResponse {
        var list = inbox(session).sortedByDescending { it.createdAt }
        call.query("threadId")?.let { thread -> list = list.filter { it.threadId == thread } }
        if (call.query("latestReplies") == "true") list = list.distinctBy { it.threadId }
        val range = call.query("range")?.split('-')?.mapNotNull { it.trim().toIntOrNull() }
        if (range != null && range.size == 2) list = list.drop(range[0]).take((range[1] - range[0] + 1).coerceAtLeast(0))
        return json(list.map { messageJson(it, session) })
    }

    private fun sendMessage(call: Call, session: IdentityProvider.Session): MockResponse {
        val parts = call.multipart
        val content = parts["content"]?.takeIf { it.isNotBlank() } ?: return error(422, "invalid_content", "content missing")
        val category = parts["category[id]"]?.takeIf { id -> categories.any { it.first == id } }
            ?: return error(422, "invalid_category", "unknown category")
        val thread = parts["thread[id]"]?.takeIf { it.isNotBlank() && it != "null" } ?: nextId("thr")
        val attachments = parts.filterKeys { it !in setOf("content", "category[id]", "thread[id]") }
            .map { (_, fileName) -> Attachment(nextId("att"), fileName, "application/octet-stream", "") }
        val message = Message(nextId("msg"), category, thread, content, true, now(), now(), attachments)
        inbox(session).add(message)
        return json(messageJson(message, session), 201)
    }

    private fun updateMessage(call: Call, session: IdentityProvider.Session): MockResponse {
        val message = inbox(session).firstOrNull { it.id == call.param("messageId") } ?: return notFound("message")
        val body = call.json as? JsonObject ?: return error(422, "invalid_request", "body missing")
        if (body.has("readAt") || body.string("status") == "read" || body.string("read") == "true") {
            message.readAt = body.string("readAt")?.takeIf { it.isNotEmpty() } ?: now()
        }
        return json(messageJson(message, session))
    }

    private fun attachment(call: Call, session: IdentityProvider.Session): MockResponse {
        val message = inbox(session).firstOrNull { it.id == call.param("messageId") } ?: return notFound("message")
        val a = message.attachments.firstOrNull { it.id == call.param("attachmentId") } ?: return notFound("attachment")
        val host = call.header("Host") ?: call.header(":authority")
        val url = "https://$host/dbs/foundation/ebox/v2/files/${a.id}?signature=${a.signature}"
        return json(mapOf("id" to a.id, "fileName" to a.fileName, "contentType" to a.contentType, "url" to url))
    }

    /** The file behind a signed download address (as a storage bucket serves it). */
    private fun download(call: Call): MockResponse {
        val a = messages.values.flatten().flatMap { it.attachments }.firstOrNull { it.id == call.param("attachmentId") }
            ?.takeIf { it.signature == call.query("signature") } ?: return error(403, "forbidden", "bad signature")
        return MockResponse().setHeader("Content-Type", a.contentType).setBody(a.content)
    }

    // --- SME team ---
    private fun members(customerId: String): MutableMap<String, MutableList<String>> = memberships.getOrPut(customerId) {
        // The signed-in users of a business customer start as its administrators.
        LinkedHashMap()
    }

    private fun team(call: Call, session: IdentityProvider.Session): MockResponse {
        val customerId = call.param("customerId")
        if (!mayAct(session, customerId)) return error(403, "forbidden", "No access to customer $customerId")
        val team = members(customerId)
        if (team.isEmpty()) team[session.user!!.id] = mutableListOf("admin")
        val users = team.map { (userId, roleIds) ->
            val user = idp.user(userId)
            mapOf("user_id" to userId, "first_name" to user?.givenName, "last_name" to user?.familyName,
                "roles" to roleIds.map { id -> mapOf("id" to id, "name" to id, "label" to roles.firstOrNull { it.first == id }?.second) })
        }
        val pending = invitations.filter { it.customerId == customerId }.map {
            mapOf("uid" to it.uid, "first_name" to it.firstName, "last_name" to it.lastName, "status" to it.status,
                "invitation_date_expiry" to it.expiry)
        }
        return json(mapOf("users" to users, "invitations" to pending))
    }

    private fun invite(call: Call, session: IdentityProvider.Session): MockResponse {
        val customerId = call.param("customerId")
        if (!mayAct(session, customerId)) return error(403, "forbidden", "No access to customer $customerId")
        val body = call.json as? JsonObject ?: return error(422, "invalid_request", "body missing")
        val roleIds = (body.at("roles") as? JsonArray)?.mapNotNull { it.string("id") } ?: emptyList()
        if (roleIds.isEmpty() || roleIds.any { id -> roles.none { it.first == id } }) return error(422, "invalid_role", "unknown role")
        val expiry = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000))
        val invitation = Invitation(UUID.randomUUID().toString(), customerId, body.string("first_name"),
            body.string("last_name"), roleIds, "PENDING", expiry)
        invitations.add(invitation)
        return json(mapOf("uid" to invitation.uid, "status" to invitation.status, "invitation_date_expiry" to expiry), 201)
    }

    private fun deleteInvitation(call: Call, session: IdentityProvider.Session): MockResponse {
        val customerId = call.param("customerId")
        if (!mayAct(session, customerId)) return error(403, "forbidden", "No access to customer $customerId")
        val invitation = invitations.firstOrNull { it.customerId == customerId && it.uid == call.param("invitationId") }
            ?: return notFound("invitation")
        invitations.remove(invitation)
        return noContent()
    }

    private fun updateRoles(call: Call, session: IdentityProvider.Session): MockResponse {
        val customerId = call.param("customerId")
        if (!mayAct(session, customerId)) return error(403, "forbidden", "No access to customer $customerId")
        val roleIds = (call.json.at("roles") as? JsonArray)?.mapNotNull { it.string("id") } ?: emptyList()
        if (roleIds.isEmpty() || roleIds.any { id -> roles.none { it.first == id } }) return error(422, "invalid_role", "unknown role")
        val team = members(customerId)
        val userId = call.param("userId")
        if (userId !in team) return notFound("user $userId")
        // A sensitive change: applied once the user confirms the action it answers with.
        val action = confirmables.create(session, "user_roles", mapOf("user_id" to userId, "roles" to roleIds)) {
            team[userId] = roleIds.toMutableList()
        }
        return json(confirmables.actionJson(action), 202)
    }

    private fun removeMember(call: Call, session: IdentityProvider.Session): MockResponse {
        val customerId = call.param("customerId")
        if (!mayAct(session, customerId)) return error(403, "forbidden", "No access to customer $customerId")
        val userId = call.param("userId")
        if (userId !in members(customerId)) return notFound("user")
        val action = confirmables.create(session, "user_removal", mapOf("user_id" to userId)) { members(customerId).remove(userId) }
        return json(confirmables.actionJson(action), 202)
    }

    companion object {
        fun now(daysAgo: Int = 0): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() - daysAgo * 86_400_000L))
    }
}
