// Part of the API gateway stand-in (see BankingGateway): payments scheduled for a later execution
// date (status RECEIVED: received by the bank, as the app's future transfers ask for them). They are listed as the account's upcoming, cancellable transactions,
// and the customer may cancel one through a confirmable action that sets it CANCELLED when confirmed.
package com.lornedor.stubs.server

import java.math.RoundingMode
import okhttp3.mockwebserver.MockResponse

class ScheduledPayments(private val idp: IdentityProvider, private val confirmables: Confirmables, private val banking: BankingGateway) {

    /** The upcoming transactions of the accounts [accountIds], as the transaction list carries them. */
    fun upcoming(accountIds: Set<String>): List<Map<String, Any?>> =
        banking.payments.filter { it.status == "RECEIVED" && it.from in accountIds }.map { p ->
            val currency = p.currency ?: "ETB"
            mapOf("id" to p.id, "transactionType" to "payment", "subject" to p.reference, "accountId" to p.from,
                "creationDateTime" to p.createdAt, "valueDate" to p.executionDate,
                "amount" to mapOf("value" to p.amount?.setScale(2, RoundingMode.HALF_UP)?.toDouble(), "currency" to currency),
                "creditDebit" to "D", "counterParty" to mapOf("account" to mapOf("name" to p.to, "iban" to p.to)),
                "transactionDetails" to mapOf("counterParty" to mapOf("name" to p.to), "paymentInformationId" to p.id),
                "cancellable" to true)
        }

    fun routes(routes: Routes) {
        routes.post("/dbs/banking/payments/v2/payment-cancellations") { call -> cancel(call) }
    }

    private fun cancel(call: Call): MockResponse {
        val session = idp.session(call.header("Authorization")) ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        val id = call.json.string("transaction_id") ?: return error(422, "invalid_request", "transaction_id missing")
        val p = banking.payments.firstOrNull { it.id == id && it.customerId == session.customerId } ?: return notFound("payment")
        if (p.status != "RECEIVED") return error(422, "payment_not_cancellable", "status is ${p.status}")
        val action = confirmables.create(session, "payment_cancellation", mapOf("payment" to p.id, "reference" to p.reference)) { p.status = "CANCELLED" }
        return json(confirmables.actionJson(action), 202)
    }
}
