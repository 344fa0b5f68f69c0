// Stand-in for the gateway's product documents and letters of credit: a document is made on request
// for one of the customer's accounts or loans (proof of account, loan payment schedule) and its
// content is a PDF of the product's figures; letters of credit (authorizations) are listed per
// customer, each with monthly statements whose content is a PDF.
package com.lornedor.stubs.server

import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.MockResponse

class ProductServices(private val idp: IdentityProvider, private val banking: BankingGateway) {

    class Letter(val reference: String, val customerId: String, val productName: String, val currency: String,
                 val limit: BigDecimal, var used: BigDecimal, val partner: String)

    class Document(val id: String, val product: String, val productId: String, val type: String, val lines: List<Pair<String, String>>)

    val letters = CopyOnWriteArrayList(listOf(
        Letter("LC-2026-001", "C-2001", "Import letter of credit", "USD", BigDecimal("80000"), BigDecimal("35000"), "Example Supplier Ltd"),
        Letter("LC-2026-002", "C-1001", "Standby letter of credit", "ETB", BigDecimal("150000"), BigDecimal("20000"), "Example Landlord"),
    ))
    val documents = ConcurrentHashMap<String, Document>()
    private val ids = AtomicInteger(100)

    fun routes(routes: Routes) {
        val acc = "/dbs/banking/accounts/v1"
        routes.post("$acc/{product}/{id}/documents") { authed(it) { s -> makeDocument(it, s) } }
        routes.get("$acc/{product}/{id}/documents/{documentId}/content") { authed(it) { s -> documentContent(it, s) } }
        routes.get("$acc/authorizations") { authed(it) { s -> json(letters.filter { l -> l.customerId == s.customerId }.map { l -> letterJson(l) }) } }
        routes.get("$acc/authorizations/{id}/statements") { authed(it) { s -> letter(it, s)?.let { l -> json(statements(l).map { m ->
            mapOf("partnerIdentifier" to l.partner, "statementReference" to mapOf("id" to "lcs-$m"), "name" to "Statement $m") }) } ?: notFound("letter of credit") } }
        routes.get("$acc/authorizations/{id}/statements/{statementId}/content") { authed(it) { s -> statementContent(it, s) } }
    }

    private fun authed(call: Call, handler: (IdentityProvider.Session) -> MockResponse): MockResponse {
        val session = idp.session(call.header("Authorization")) ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        if (session.user == null || session.customerId == null) return error(403, "forbidden", "No customer in token")
        return synchronized(banking) { handler(session) }
    }

    /** The app names a letter of credit by its partner identifier (and, listing statements, its contract reference). */
    private fun letter(call: Call, s: IdentityProvider.Session) = letters.firstOrNull {
        it.partner == call.param("id") && (call.query("contractReference") ?: it.reference) == it.reference && it.customerId == s.customerId }

    private fun letterJson(l: Letter) = mapOf("contractReference" to l.reference, "currency" to l.currency, "level" to "contract",
        "partnerIdentifier" to l.partner, "productCode" to "LC", "productName" to l.productName, "productType" to "letter_of_credit",
        "usedAmount" to mapOf("value" to l.used.toDouble(), "currency" to l.currency), "allowedProductFeatures" to listOf("VIEW_STATEMENT"))

    /**
     * The letter passed in is ignored. Every letter gets the same three statements: the months one
     * to three before the current month, worked out again on each call. So the list moves with the
     * clock rather than being kept per letter, and a statement id taken just before a month turns
     * no longer resolves after it.
     */
    private fun statements(l: Letter): List<java.time.YearMonth> {
        val now = java.time.YearMonth.now()
        return (1..3).map { now.minusMonths(it.toLong()) }
    }

    private fun statementContent(call: Call, s: IdentityProvider.Session): MockResponse {
        val l = letter(call, s) ?: return notFound("letter of credit")
        val month = statements(l).firstOrNull { "lcs-$it" == call.param("statementId") } ?: return notFound("statement")
        return pdf(listOf("Letter of credit" to l.reference, "Period" to month.toString(), "Beneficiary" to l.partner,
            "Used" to "${l.used.toPlainString()} ${l.currency}", "Limit" to "${l.limit.toPlainString()} ${l.currency}"))
    }

    private fun makeDocument(call: Call, s: IdentityProvider.Session): MockResponse {
        val product = call.param("product")
        val id = call.param("id")
        val type = call.json.string("documentType") ?: return error(422, "invalid_request", "documentType missing")
        val lines = when {
            product == "accounts" && type == "PROOF_OF_ACCOUNT" ->
                banking.accounts.firstOrNull { it.id == id && it.customerId == s.customerId }?.let { a ->
                    listOf("Proof of account" to a.accountNo, "Holder" to a.holderName, "IBAN" to a.iban, "Product" to a.productName) }
            product == "loans" && type == "LOAN_PAYMENT_SCHEDULE" ->
                banking.contracts.firstOrNull { it.id == id && it.kind == "loan" && it.customerId == s.customerId }?.let { c ->
                    listOf("Loan" to c.productName, "Amount" to "${c.amount.toPlainString()} ${c.currency}",
                        "Outstanding" to "${c.outstanding.toPlainString()} ${c.currency}", "Rate" to "${c.rate} %", "Until" to c.endDate) }
            else -> return error(422, "invalid_document_type", "$type for $product")
        } ?: return notFound(product)
        val document = Document("doc-${ids.incrementAndGet()}", product, id, type, lines)
        documents[document.id] = document
        return json(mapOf("creationDate" to FoundationGateway.now(), "documentReference" to mapOf("id" to document.id),
            "name" to "${type.lowercase()}.pdf", "status" to "AVAILABLE"), 201)
    }

    private fun documentContent(call: Call, s: IdentityProvider.Session): MockResponse {
        val d = documents[call.param("documentId")]?.takeIf { it.product == call.param("product") && it.productId == call.param("id") }
            ?: return notFound("document")
        return pdf(d.lines)
    }

    private fun pdf(lines: List<Pair<String, String>>): MockResponse =
        MockResponse().setHeader("Content-Type", "application/pdf").setBody(okio.Buffer().write(OutsideServicesPdf.pdf(lines)))
}
