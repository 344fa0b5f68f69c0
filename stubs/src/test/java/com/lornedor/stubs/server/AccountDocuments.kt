// Part of the API gateway stand-in (see BankingGateway): documents of an account the customer
// requests by type (proof of account): a request registers a document, whose content is a PDF
// made from the account's data at the time of the request.
package com.lornedor.stubs.server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.MockResponse

class AccountDocuments(private val idp: IdentityProvider, private val banking: BankingGateway) {

    class Document(val id: String, val accountId: String, val type: String, val content: ByteArray)

    val documents = ConcurrentHashMap<String, Document>()
    private val ids = AtomicInteger(0)

    fun routes(routes: Routes) {
        val base = "/dbs/banking/accounts/v1/accounts/{id}/documents"
        routes.post(base) { call -> account(call)?.let { (s, a) -> request(call, a) } ?: unauthorisedOrMissing(call) }
        routes.get("$base/{documentId}/content") { call ->
            account(call)?.let { (_, a) ->
                documents[call.param("documentId")]?.takeIf { it.accountId == a.id }?.let {
                    MockResponse().setHeader("Content-Type", "application/pdf").setBody(okio.Buffer().write(it.content))
                } ?: notFound("document")
            } ?: unauthorisedOrMissing(call)
        }
    }

    private fun account(call: Call) = idp.session(call.header("Authorization"))?.let { s ->
        banking.accounts.firstOrNull { it.id == call.param("id") && it.customerId == s.customerId }?.let { s to it }
    }

    private fun unauthorisedOrMissing(call: Call) =
        if (idp.session(call.header("Authorization")) == null) error(401, "unauthorized", "Bearer token missing, expired or revoked") else notFound("account")

    private fun request(call: Call, a: BankingGateway.Account): MockResponse {
        val type = call.json.string("documentType") ?: return error(422, "invalid_request", "documentType missing")
        val pdf = OutsideServicesPdf.pdf(listOf("Document" to type, "Holder" to a.holderName, "Account" to a.accountNo, "IBAN" to a.iban))
        val doc = Document("doc-${ids.incrementAndGet()}", a.id, type, pdf).also { documents[it.id] = it }
        return json(mapOf("creationDate" to FoundationGateway.now(), "name" to type, "status" to "available",
            "documentReference" to mapOf("id" to doc.id)))
    }
}
