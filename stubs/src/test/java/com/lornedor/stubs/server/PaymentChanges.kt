// Stand-in for the API gateway's routes that change what BankingGateway holds: a payee's update
// (PUT beneficiaries/{id}, the add-payee body; the changed payee waits for confirmation like a new
// one) and a future payment's cancellation (PATCH payments/{id} with status CANCELLED, through a
// confirmable action; executed, rejected or cancelled payments can't be cancelled).
package com.lornedor.stubs.server

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

class PaymentChanges(private val idp: IdentityProvider, private val confirmables: Confirmables, private val banking: BankingGateway) {

    fun routes(routes: Routes) {
        val pay = "/dbs/banking/payments/v2"
        routes.put("$pay/beneficiaries/{id}") { authed(it) { s -> updateBeneficiary(it, s) } }
        routes.patch("$pay/payments/{id}") { authed(it) { s -> cancelPayment(it, s) } }
    }

    private fun authed(call: Call, handler: (IdentityProvider.Session) -> MockResponse): MockResponse {
        val session = idp.session(call.header("Authorization"))
            ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        if (session.user == null || session.customerId == null) return error(403, "forbidden", "No customer in token")
        return synchronized(banking) { handler(session) }
    }

    private fun updateBeneficiary(call: Call, s: IdentityProvider.Session): MockResponse {
        val index = banking.beneficiaries.indexOfFirst { it.id == call.param("id") && it.customerId == s.customerId && it.state != "deleted" }
        if (index < 0) return notFound("payee")
        val old = banking.beneficiaries[index]
        val a = call.json.at("data", "attributes") as? JsonObject ?: return error(422, "invalid_request", "data.attributes missing")
        val holder = a.string("account_holder")?.takeIf { it.isNotBlank() } ?: old.accountHolder
        val identifier = (a.string("payee_identifier") ?: a.string("mobile_phone_number") ?: a.string("email_address"))?.filterNot { it.isWhitespace() }?.takeIf { it.isNotEmpty() } ?: old.payeeIdentifier
        if (banking.beneficiaries.any { it.id != old.id && it.customerId == s.customerId && it.payeeIdentifier == identifier && it.state == "active" }) {
            return error(422, "payee_exists", "a payee with this account exists")
        }
        val b = BankingGateway.Beneficiary(old.id, old.customerId, holder, identifier, a.string("payment_type_id") ?: old.paymentTypeId,
            a.string("bic") ?: old.bic, "pending")
        banking.beneficiaries[index] = b
        return json(mapOf("data" to mapOf("id" to b.id, "type" to "beneficiaries", "attributes" to mapOf(
            "account_holder" to b.accountHolder, "payee_identifier" to b.payeeIdentifier, "payment_type_id" to b.paymentTypeId,
            "bic" to b.bic, "state" to b.state, "type" to "ACCOUNT_NUMBER", "country" to "ET"),
            "relationships" to mapOf("stage" to mapOf("data" to mapOf("id" to "confirmation_stage", "type" to "stages")))),
            "included" to emptyList<Any>()))
    }

    private fun cancelPayment(call: Call, s: IdentityProvider.Session): MockResponse {
        val p = banking.payments.firstOrNull { it.id == call.param("id") && it.customerId == s.customerId } ?: return notFound("payment")
        if (call.json.string("status") != "CANCELLED") return error(422, "invalid_request", "only status CANCELLED can be set")
        if (p.status in setOf("EXECUTED", "REJECTED", "CANCELLED")) return error(422, "payment_not_cancellable", "status is ${p.status}")
        val action = confirmables.create(s, "payment_cancellation", mapOf("payment_id" to p.id)) { p.status = "CANCELLED" }
        return json(confirmables.actionJson(action), 202)
    }
}

