// Stand-in for the API gateway's dbs/banking routes (https://api.<hostBaseUrl>): accounts with balances,
// transactions, cards, contracts, payments and beneficiaries; a confirmed payment moves the money.
package com.lornedor.stubs.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.mockwebserver.MockResponse

class BankingGateway(private val idp: IdentityProvider, private val confirmables: Confirmables) {

    class Account(val id: String, val customerId: String, val productType: String, val productName: String,
                  val accountNo: String, val iban: String, val currency: String, var name: String?,
                  var balance: BigDecimal, val holderName: String, var state: String = "active")

    class Transaction(val id: String, val accountId: String, val amount: BigDecimal, val currency: String,
                      val subject: String, val counterpartyName: String?, val counterpartyAccount: String?,
                      val type: String, val booked: String, val paymentId: String?)

    class Beneficiary(val id: String, val customerId: String, val accountHolder: String, val payeeIdentifier: String,
                      val paymentTypeId: String, val bic: String?, var state: String)

    class Payment(val id: String, val customerId: String, var paymentTypeId: String, var from: String?,
                  var to: String?, var beneficiaryId: String?, var amount: BigDecimal?, var currency: String?,
                  var reference: String?, var executionDate: String?, var status: String = "DRAFT",
                  var reason: String? = null, val createdAt: String = FoundationGateway.now(),
                  var frequency: String? = null, var lastExecutionDate: String? = null)

    class Card(val id: String, val customerId: String, val accountId: String, val productName: String, val maskedPan: String,
               val holderName: String, var status: String = "ACTIVE", var statusReason: String? = null)

    class Goal(val id: String, val accountId: String, var name: String, var category: String, var amount: BigDecimal,
               var currency: String, var endDate: String?)

    class ChequebookRequest(val id: String, val accountId: String, val leaves: Int, var status: String)

    /** A loan or a term deposit: a contract with an amount, a rate and a name the customer may change. */
    class Contract(val id: String, val customerId: String, val kind: String, val productName: String, var name: String?,
                   val amount: BigDecimal, var outstanding: BigDecimal, val currency: String, val rate: String,
                   val startDate: String, val endDate: String, val holder: String)

    class PaymentType(val id: String, val identifier: String, val label: String, val category: String, val needsPayee: Boolean)

    val accounts = CopyOnWriteArrayList<Account>()
    val transactions = CopyOnWriteArrayList<Transaction>()
    val beneficiaries = CopyOnWriteArrayList<Beneficiary>()
    val payments = CopyOnWriteArrayList<Payment>()
    val cards = CopyOnWriteArrayList<Card>()
    val contracts = CopyOnWriteArrayList(listOf(
        Contract("loan-1", "C-1001", "loan", "Personal loan", null, BigDecimal("200000"), BigDecimal("145000"), "ETB", "13.5",
            "2024-03-01", "2029-03-01", "Abebe Kebede"),
        Contract("td-1", "C-1001", "term_deposit", "Fixed deposit 12 months", null, BigDecimal("50000"), BigDecimal("51250"), "ETB", "7.0",
            "2026-01-15", "2027-01-15", "Abebe Kebede"),
    ))
    val goals = CopyOnWriteArrayList<Goal>()
    val cardLimits = CardLimits(idp, confirmables, this)
    val billing = CardBilling()
    val scheduled = ScheduledPayments(idp, confirmables, this)
    val documents = AccountDocuments(idp, this)
    val chequebooks = CopyOnWriteArrayList<ChequebookRequest>()
    val paymentTypes = listOf(
        PaymentType("pt-internal", "internal_transfer", "Between my accounts", "Internal_transfer", false),
        PaymentType("pt-domestic", "domestic_transfer", "To another account", "DOMESTIC", true),
        PaymentType("ips_transfer", "ips_transfer", "Instant payment to an account number", "IPS", false),
        PaymentType("telebirr_transfer", "telebirr_transfer", "To a mobile wallet", "WALLET", false),
        PaymentType("pt-p2p", "p2p_transfer", "To a phone contact", "P2P", true),
        PaymentType("mpesa_wallet_transfer", "mpesa_wallet_transfer", "To an M-Pesa wallet", "WALLET", false),
        PaymentType("mpesa_trust_transfer", "mpesa_trust_transfer", "To an M-Pesa trust account", "WALLET", false),
    )
    private val ids = AtomicInteger(5000)
    private fun nextId(prefix: String) = "$prefix-${ids.incrementAndGet()}"

    init {
        openAccount("C-1001", "current", "Current account", "ETB", "25000.00", "Abebe Kebede")
        openAccount("C-1001", "savings", "Savings account", "ETB", "120000.00", "Abebe Kebede")
        openAccount("C-1002", "current", "Current account", "ETB", "8000.00", "Sara Tesfaye")
        openAccount("C-2001", "current", "Business account", "ETB", "560000.00", "Example Trading PLC")
        accounts.filter { it.productType == "current" }.forEach { account ->
            cards.add(Card(nextId("crd"), account.customerId, account.id, "Debit card", "5399 **** **** " + account.accountNo.takeLast(4), account.holderName))
        }
        accounts.first { it.customerId == "C-1001" }.let { a -> cards.add(billing.issue(Card(nextId("crd"), a.customerId, a.id, "Credit card", "5299 **** **** 7001", a.holderName), "3150.75", "1280.40")) }
        accounts.filter { it.customerId == "C-1001" }.forEach { account ->
            book(account, BigDecimal("4200.00"), "Salary", "Example Employer", null, "credit_transfer", null)
            book(account, BigDecimal("-350.50"), "Grocery store", "Corner Market", null, "card_payment", null)
            book(account, BigDecimal("-780.00"), "Hardware store", "Example Hardware", null, "card_payment", null, FoundationGateway.now(daysAgo = 40))
        }
    }

    fun openAccount(customerId: String, type: String, productName: String, currency: String, balance: String, holder: String): Account {
        val number = (1000000000L + accounts.size * 7919L + customerId.hashCode().toLong().and(0xffff)).toString()
        return Account(nextId("acc"), customerId, type, productName, number, "ET00EXMP$number", currency, null,
            BigDecimal(balance), holder).also { accounts.add(it) }
    }

    private fun book(account: Account, amount: BigDecimal, subject: String, counterparty: String?, counterpartyAccount: String?,
                     type: String, paymentId: String?, booked: String = FoundationGateway.now()) {
        account.balance = account.balance.add(amount)
        transactions.add(Transaction(nextId("txn"), account.id, amount, account.currency, subject, counterparty,
            counterpartyAccount, type, booked, paymentId))
    }

    /** Debits an account with a booked transaction (for the outside services' payments). */
    fun debit(account: Account, amount: BigDecimal, subject: String, type: String) =
        book(account, amount.negate(), subject, null, null, type, null)

    fun routes(routes: Routes) {
        val acc = "/dbs/banking/accounts/v1"
        routes.get("$acc/accounts") { authed(it) { s -> accountList(it, s) } }
        routes.get("$acc/accounts/{id}") { authed(it) { s -> account(it.param("id"), s)?.let { a -> jsonApi(resource(a), included = listOf(product(a))) } ?: notFound("account") } }
        routes.put("$acc/accounts/{id}") { authed(it) { s -> rename(it, s) } }
        routes.get("/dbs/banking/transaction/v1/transactions") { authed(it) { s -> transactionList(it, s) } }

        routes.get("$acc/accounts/{accountId}/statements") { authed(it) { s -> statementList(it, s) } }
        routes.get("$acc/accounts/{accountId}/statements/{statementId}/content") { authed(it) { s -> statementContent(it, s) } }
        routes.post("$acc/accounts/{id}/chequebook-requests") { authed(it) { s -> orderChequebook(it, s) } }
        routes.post("$acc/goals") { authed(it) { s -> saveGoal(it, s, null) } }
        routes.put("$acc/goals/{id}") { authed(it) { s -> saveGoal(it, s, it.param("id")) } }
        routes.delete("$acc/goals/{id}") { authed(it) { s -> deleteGoal(it, s) } }
        routes.get("$acc/loans") { authed(it) { s -> json(contracts.filter { c -> c.kind == "loan" && c.customerId == s.customerId }.map { c -> loanJson(c) }) } }
        routes.get("$acc/loans/{id}") { authed(it) { s -> contract(it, "loan", s)?.let { c -> json(loanJson(c)) } ?: notFound("loan") } }
        routes.patch("$acc/loans/{id}") { authed(it) { s -> renameContract(it, "loan", s) } }
        routes.get("$acc/term-deposits") { authed(it) { s -> json(contracts.filter { c -> c.kind == "term_deposit" && c.customerId == s.customerId }.map { c -> depositJson(c) }) } }
        routes.get("$acc/term-deposits/{id}") { authed(it) { s -> contract(it, "term_deposit", s)?.let { c -> json(depositJson(c)) } ?: notFound("term deposit") } }
        routes.patch("$acc/term-deposits/{id}") { authed(it) { s -> renameContract(it, "term_deposit", s) } }
        routes.get("/dbs/banking/cards/v3/cards") { authed(it) { s -> cardList(it, s) } }
        routes.get("/dbs/banking/cards/v3/cards/{cardId}") { authed(it) { s -> card(it.param("cardId"), s)?.let { c -> json(cardJson(c, withLimits = true)) } ?: notFound("card") } }
        routes.patch("/dbs/banking/cards/v3/cards/{cardId}") { authed(it) { s -> changeCardStatus(it, s) } }

        val pay = "/dbs/banking/payments/v2"
        routes.get("$pay/payment_types") { authed(it) { _ -> json(mapOf("data" to paymentTypes.map { paymentTypeJson(it) })) } }
        routes.get("$pay/payment_types/{id}/flows/manage_payments_flows/stages/add_payment_details_stage/attributes") { authed(it) { _ -> paymentAttributes(it) } }
        routes.get("$pay/payment_types/{id}/flows/add_payee_flows/stages/add_payee_stage/attributes") { authed(it) { _ -> payeeAttributes(it) } }
        routes.post("$pay/payments") { authed(it) { s -> createPayment(it, s) } }
        routes.put("$pay/payments/{id}") { authed(it) { s -> updatePayment(it, s) } }
        routes.put("$pay/payments/{id}/confirm") { authed(it) { s -> confirmPayment(it, s) } }
        routes.get("$pay/payments/{id}/status") { authed(it) { s -> payment(it.param("id"), s)?.let { p -> json(mapOf("status" to p.status, "status_reason_codes" to listOfNotNull(p.reason))) } ?: notFound("payment") } }
        routes.get("$pay/payments") { authed(it) { s -> paymentList(it, s) } }
        routes.get("$pay/beneficiaries") { authed(it) { s -> beneficiaryList(s) } }
        routes.post("$pay/beneficiaries") { authed(it) { s -> addBeneficiary(it, s) } }
        routes.put("$pay/beneficiaries/{id}/confirm") { authed(it) { s -> confirmBeneficiary(it, s) } }
        routes.delete("$pay/beneficiaries/{id}") { authed(it) { s -> deleteBeneficiary(it, s) } }
    }

    private fun authed(call: Call, handler: (IdentityProvider.Session) -> MockResponse): MockResponse {
        val session = idp.session(call.header("Authorization"))
            ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        if (session.user == null || session.customerId == null) return error(403, "forbidden", "No customer in token")
        return synchronized(this) { handler(session) }
    }

    // --- accounts ---
    /** An account by its id or, as a card names it, by its core-banking identifier (the account number). */
    private fun account(id: String, s: IdentityProvider.Session) = accounts.firstOrNull { (it.id == id || it.accountNo == id) && it.customerId == s.customerId }

    private fun money(value: BigDecimal, currency: String) = mapOf("value" to value.setScale(2, RoundingMode.HALF_UP).toDouble(), "currency" to currency)

    private fun resource(a: Account) = mapOf("type" to "accounts", "id" to a.id, "attributes" to mapOf(
        "product_type" to a.productType, "account_no" to a.accountNo, "iban" to a.iban, "bban" to a.accountNo,
        "bic" to "EXMPETAA", "currency" to a.currency, "product_name" to a.productName,
        "bank_product_name" to a.productName, "customer_product_name" to a.name, "state" to a.state,
        "situations" to emptyList<String>(), "opening_date" to "2020-01-15",
        "payment_types" to paymentTypes.map { mapOf("id" to it.id, "name" to it.label) },
        "allowed_product_features" to listOf("payments", "future_transfers", "statements", "rename", "savings_goal", "chequebook", "proof_of_account"),
        "current_balance" to money(a.balance, a.currency), "available_balance" to money(a.balance, a.currency),
        "holder_name" to a.holderName, "relation_type" to "HOLDER", "cbs_identifier" to a.accountNo,
        "branch_code" to "BR-001", "balance" to a.balance.movePointRight(2).toInt(), "balance_available" to a.balance.movePointRight(2).toInt(), "goals" to goals.filter { it.accountId == a.id }.map { goalJson(it) - "endDate" + ("end_date" to it.endDate) }, "out_of_sync" to false),
        "relationships" to mapOf("products" to mapOf("data" to listOf(mapOf("type" to "products", "id" to "prd-${a.productType}")))))

    private fun product(a: Account) = mapOf("type" to "products", "id" to "prd-${a.productType}", "attributes" to mapOf(
        "product_type" to a.productType, "name" to a.productName))

    private fun jsonApi(data: Any, included: List<Any> = emptyList(), meta: Map<String, Any?>? = null): MockResponse =
        json(linkedMapOf("data" to data, "included" to included).apply { if (meta != null) put("meta", meta) })
            .setHeader("Content-Type", "application/vnd.api+json")

    private fun accountList(call: Call, s: IdentityProvider.Session): MockResponse {
        val states = call.queries("states").ifEmpty { call.queries("states[]") }
        var list = accounts.filter { it.customerId == s.customerId && (states.isEmpty() || it.state in states) }
        call.query("payment_type_id")?.let { id -> if (paymentTypes.none { it.id == id }) list = emptyList() }
        return jsonApi(list.map { resource(it) }, list.map { product(it) }.distinctBy { it["id"] }, mapOf("total" to list.size))
    }

    private fun rename(call: Call, s: IdentityProvider.Session): MockResponse {
        val a = account(call.param("id"), s) ?: return notFound("account")
        val name = call.json.string("data", "attributes", "customer_product_name") ?: call.json.string("customer_product_name")
            ?: call.json.string("data", "data", "attributes", "name") ?: return error(422, "invalid_name", "customer_product_name missing")
        a.name = name.takeIf { it.isNotBlank() }
        return jsonApi(resource(a), listOf(product(a)))
    }

    private fun transactionList(call: Call, s: IdentityProvider.Session): MockResponse {
        val accountId = call.query("accountId")?.let { q -> accounts.firstOrNull { it.accountNo == q }?.id ?: q }
        val own = accounts.filter { it.customerId == s.customerId }.map { it.id }.toSet()
        if (accountId != null && accountId !in own) return error(403, "forbidden", "Not your account")
        var list = transactions.filter { it.accountId in own && (accountId == null || it.accountId == accountId) }
            .sortedByDescending { it.booked }
        call.query("subject")?.takeIf { it.isNotBlank() }?.let { q -> list = list.filter { it.subject.contains(q, true) } }
        call.query("creditDebit")?.let { cd -> list = list.filter { (it.amount.signum() < 0) == (cd == "D") } }
        call.query("amountFrom")?.toBigDecimalOrNull()?.let { min -> list = list.filter { it.amount.abs() >= min } }
        call.query("amountTo")?.toBigDecimalOrNull()?.let { max -> list = list.filter { it.amount.abs() <= max } }
        call.query("bookingDateFrom")?.let { from -> list = list.filter { it.booked.take(10) >= from } }
        call.query("bookingDateTo")?.let { to -> list = list.filter { it.booked.take(10) <= to } }
        call.query("transactionTypes")?.split(',')?.map { it.trim() }?.let { types -> list = list.filter { t -> types.any { it.equals(t.type, true) } } }
        val range = call.query("range")?.split('-')?.mapNotNull { it.trim().toIntOrNull() }
        if (range != null && range.size == 2) list = list.drop(range[0]).take((range[1] - range[0] + 1).coerceAtLeast(0))
        return json(mapOf("upcoming" to scheduled.upcoming(accountId?.let { setOf(it) } ?: own), "reserved" to emptyList<Any>(), "booked" to list.map { t ->
            mapOf("id" to t.id, "transactionType" to t.type, "subject" to t.subject, "accountId" to t.accountId,
                "creationDateTime" to t.booked, "bookingDateTime" to t.booked, "valueDate" to t.booked.substring(0, 10),
                "amount" to money(t.amount.abs(), t.currency), "creditDebit" to if (t.amount.signum() < 0) "D" else "C",
                "counterParty" to mapOf("account" to mapOf("name" to t.counterpartyName, "iban" to t.counterpartyAccount)),
                "transactionDetails" to mapOf("counterParty" to mapOf("name" to t.counterpartyName),
                    "remittance" to mapOf("type" to "unstructured", "description" to t.subject),
                    "paymentInformationId" to t.paymentId),
                "cancellable" to false)
        }))
    }

    // --- statements (one per month since the account opened, up to now) ---
    private fun statementMonths(): List<java.time.YearMonth> {
        val now = java.time.YearMonth.now()
        return (1..6).map { now.minusMonths(it.toLong()) }
    }

    private fun statementList(call: Call, s: IdentityProvider.Session): MockResponse {
        account(call.param("accountId"), s) ?: return notFound("account")
        return json(statementMonths().map { m ->
            mapOf("name" to "Statement $m", "status" to "available", "creationDate" to m.plusMonths(1).atDay(1).toString(),
                "startDate" to m.atDay(1).toString(), "endDate" to m.atEndOfMonth().toString(), "statementReference" to mapOf("id" to "st-$m"))
        })
    }

    private fun statementContent(call: Call, s: IdentityProvider.Session): MockResponse {
        val a = account(call.param("accountId"), s) ?: return notFound("account")
        val month = statementMonths().firstOrNull { "st-$it" == call.param("statementId") } ?: return notFound("statement")
        val lines = transactions.filter { it.accountId == a.id && it.booked.startsWith(month.toString()) }
            .map { it.booked.substring(0, 10) to "${it.subject} ${it.amount.toPlainString()} ${it.currency}" }
        val pdf = OutsideServicesPdf.pdf(listOf("Account" to a.accountNo, "Period" to month.toString(),
            "Balance" to "${a.balance.toPlainString()} ${a.currency}") + lines)
        return MockResponse().setHeader("Content-Type", "application/pdf").setBody(okio.Buffer().write(pdf))
    }

    // --- chequebook, goals ---
    private fun orderChequebook(call: Call, s: IdentityProvider.Session): MockResponse {
        val a = account(call.param("id"), s) ?: return notFound("account")
        val leaves = call.json.string("data", "attributes", "number_of_leaves")?.toIntOrNull()
            ?: call.json.string("number_of_leaves")?.toIntOrNull() ?: 25
        val request = ChequebookRequest(nextId("chq"), a.id, leaves, "pending_confirmation")
        chequebooks.add(request)
        val action = confirmables.create(s, "chequebook_request", mapOf("account" to a.accountNo, "leaves" to leaves)) { request.status = "ordered" }
        return json(confirmables.actionJson(action), 202)
    }

    private fun goalJson(g: Goal) = mapOf("id" to g.id, "accountId" to g.accountId, "name" to g.name, "category" to mapOf("id" to g.category, "name" to g.category),
        "amount" to money(g.amount, g.currency), "endDate" to g.endDate)

    private fun saveGoal(call: Call, s: IdentityProvider.Session, id: String?): MockResponse {
        val body = (call.json.at("data", "attributes") ?: call.json) as? JsonObject ?: return error(422, "invalid_request", "body missing")
        val existing = id?.let { gid -> goals.firstOrNull { it.id == gid && account(it.accountId, s) != null } ?: return notFound("goal") }
        val accountId = body.string("accountId") ?: body.string("account_id") ?: existing?.accountId ?: return error(422, "invalid_goal", "accountId missing")
        val a = account(accountId, s) ?: return error(422, "invalid_goal", "account unknown")
        val amount = body.at("amount")?.let { if (it.isJsonObject) it.string("value") else it.asString }?.toBigDecimalOrNull()
            ?: existing?.amount ?: return error(422, "invalid_goal", "amount missing")
        val name = body.string("name") ?: existing?.name ?: return error(422, "invalid_goal", "name missing")
        val goal = existing ?: Goal(nextId("goal"), a.id, name, "other", amount, a.currency, null).also { goals.add(it) }
        goal.name = name
        goal.amount = amount
        (body.string("category") ?: body.string("category", "id"))?.let { goal.category = it }
        body.string("endDate")?.let { goal.endDate = it } ?: body.string("end_date")?.let { goal.endDate = it }
        return json(goalJson(goal), if (existing == null) 201 else 200)
    }

    private fun deleteGoal(call: Call, s: IdentityProvider.Session): MockResponse {
        val goal = goals.firstOrNull { it.id == call.param("id") && account(it.accountId, s) != null } ?: return notFound("goal")
        goals.remove(goal)
        return noContent()
    }

    // --- loans and term deposits ---
    private fun contract(call: Call, kind: String, s: IdentityProvider.Session) =
        contracts.firstOrNull { it.id == call.param("id") && it.kind == kind && it.customerId == s.customerId }

    private fun loanJson(c: Contract) = mapOf("id" to c.id, "productId" to "prd-loan", "productName" to c.productName,
        "productType" to "loan", "customerProductName" to (c.name ?: c.productName), "contractReference" to "LN-${c.id}", "status" to "ACTIVE",
        "statusReason" to null, "situations" to emptyList<String>(), "currency" to c.currency,
        "contractAmount" to money(c.amount, c.currency), "outstandingAmount" to money(c.outstanding, c.currency),
        "relationType" to "HOLDER", "startDate" to c.startDate, "endDate" to c.endDate,
        "allowedProductFeatures" to listOf("LOAN_NAME_CHANGE", "LOAN_PAYMENT_SCHEDULE"), "nextRepaymentAmount" to money(BigDecimal("4600"), c.currency),
        "nextRepaymentDate" to java.time.LocalDate.now().withDayOfMonth(1).plusMonths(1).toString(), "alerts" to emptyList<Any>(),
        "firstRepaymentDate" to c.startDate, "lastRepaymentDate" to c.endDate,
        "borrowers" to listOf(mapOf("name" to c.holder)), "payers" to emptyList<Any>(),
        "interestRate" to mapOf("type" to "FIXED", "value" to c.rate), "repaymentFrequency" to "MONTHLY", "duration" to "60M",
        "unpaidAmount" to money(BigDecimal.ZERO, c.currency), "penaltyAmount" to money(BigDecimal.ZERO, c.currency),
        "annualEffectiveRate" to c.rate)

    private fun depositJson(c: Contract) = mapOf("id" to c.id, "status" to "ACTIVE", "statusReason" to null,
        "productId" to "prd-td", "productName" to c.productName, "productType" to "term_deposit", "customerProductName" to (c.name ?: c.productName),
        "startDate" to c.startDate, "endDate" to c.endDate, "duration" to "12M",
        "capitalAmount" to money(c.amount, c.currency), "interestRate" to mapOf("type" to "FIXED", "value" to c.rate),
        "annualEffectiveRate" to c.rate, "currentBalance" to money(c.outstanding, c.currency), "holderNames" to listOf(c.holder),
        "relationType" to "HOLDER", "alerts" to emptyList<Any>(), "allowedProductFeatures" to listOf("TERM_DEPOSIT_NAME_CHANGE"),
        "maturityAmount" to money(c.amount.multiply(BigDecimal("1.07")), c.currency), "interestFrequency" to mapOf("unit" to "MNTH", "value" to 12),
        "toDateEarnedInterestAmount" to money(c.outstanding - c.amount, c.currency))

    private fun renameContract(call: Call, kind: String, s: IdentityProvider.Session): MockResponse {
        val c = contract(call, kind, s) ?: return notFound(kind)
        val name = call.json.string("customerProductName") ?: call.json.string("customer_product_name")
            ?: call.json.string("data", "attributes", "customer_product_name") ?: return error(422, "invalid_name", "name missing")
        c.name = name.takeIf { it.isNotBlank() }
        return json(if (kind == "loan") loanJson(c) else depositJson(c))
    }

    // --- cards ---
    private fun card(id: String, s: IdentityProvider.Session) = cards.firstOrNull { it.id == id && it.customerId == s.customerId }

    private fun cardJson(c: Card, withLimits: Boolean): Map<String, Any?> {
        val currency = accounts.firstOrNull { it.id == c.accountId }?.currency ?: "ETB"
        val flows = mapOf("lock" to if (c.status == "ACTIVE") listOf("push_otp") else null,
            "unlock" to if (c.status == "LOCKED") listOf("push_otp") else null,
            "cancel" to listOf("push_otp"), "secrets" to listOf("push_otp"), "order" to null, "updateCardPin" to null,
            "limits" to if (withLimits) cardLimits.json(c, currency) else emptyList<String>(),
            "block" to if (c.status == "ACTIVE" || c.status == "LOCKED") mapOf("reason" to listOf("LOST", "STOLEN", "BROKEN")) else null,
            "activateCard" to null)
        return mapOf("id" to c.id, "productName" to c.productName, "productImage" to null, "physical" to true,
            "status" to c.status, "holderName" to c.holderName, "maskedPan" to c.maskedPan,
            "accountId" to (accounts.firstOrNull { it.id == c.accountId }?.accountNo ?: c.accountId),
            "limitsSyncError" to false, "flows" to flows, "customerRelationType" to "HOLDER", "isSupplementary" to false,
            "billingPeriods" to billing.json(c, currency))
    }

    private fun cardList(call: Call, s: IdentityProvider.Session): MockResponse {
        val accountId = call.query("accountId")
        return json(cards.filter { it.customerId == s.customerId && (accountId == null || it.accountId == accountId) }.map { cardJson(it, false) })
    }

    /** Lock, unlock or cancel: a confirmable action that changes the status when confirmed. */
    private fun changeCardStatus(call: Call, s: IdentityProvider.Session): MockResponse {
        val c = card(call.param("cardId"), s) ?: return notFound("card")
        val status = call.json.string("status")?.uppercase() ?: return error(422, "invalid_status", "status missing")
        val allowed = when (c.status) {
            "ACTIVE" -> setOf("LOCKED", "CANCELLED", "BLOCKED")
            "LOCKED" -> setOf("ACTIVE", "CANCELLED", "BLOCKED")
            else -> emptySet()
        }
        if (status !in allowed) return error(422, "invalid_transition", "${c.status} to $status")
        val action = confirmables.create(s, "card_status", mapOf("card" to c.maskedPan, "status" to status)) {
            c.status = status
            c.statusReason = call.json.string("statusReason")
        }
        return json(confirmables.actionJson(action), 202)
    }

    // --- payment types and their form attributes ---
    private fun paymentTypeJson(t: PaymentType) = mapOf("id" to t.id, "type" to "payment_types", "attributes" to mapOf(
        "identifier" to t.identifier, "label" to t.label, "description" to t.label, "category" to t.category,
        "code" to t.identifier, "network_currency" to "ETB", "frequencies" to listOf("once", "monthly"),
        "standing_orders" to true, "scheduled_transfers" to true, "st_latest_execution_in_days" to 365, "so_latest_first_execution_in_days" to 365, "bank_account_type" to "ACCOUNT_NUMBER", "payee_bank_type" to "LOCAL"))

    private fun formAttribute(apiKey: String, label: String, type: String, required: Boolean, default: String? = null, regex: String? = null) =
        mapOf("id" to apiKey, "type" to "attributes", "attributes" to mapOf("api_key" to apiKey, "name" to apiKey,
            "label" to label, "type" to type, "required" to required, "cx_editable" to true, "category" to "Standard",
            "default_value" to default, "formatter_regex" to regex, "validations" to null, "selection_values" to null))

    private fun paymentAttributes(call: Call): MockResponse {
        val type = paymentTypes.firstOrNull { it.id == call.param("id") } ?: return notFound("payment type")
        // A wallet transfer goes to a phone number, given in the form.
        val wallet = listOfNotNull(formAttribute("to", "Phone number", "text", true).takeIf { type.category == "WALLET" })
        return json(mapOf("data" to wallet + listOf(formAttribute("amount", "Amount", "amount", true),
            formAttribute("reference", "Reference", "text", false),
            formAttribute("frequency", "payments_details_frequency_placeholder", "enum", false), // one of the type's frequencies, picked in a flyout
            formAttribute("execution_date", "Date", "scheduler", false))))
    }

    private fun payeeAttributes(call: Call): MockResponse {
        val type = paymentTypes.firstOrNull { it.id == call.param("id") } ?: return notFound("payment type")
        // A payee of a contact (P2P): a name and the contact's phone number or e-mail address.
        return json(mapOf("data" to if (type.category != "P2P") payeeForm() else listOf(formAttribute("account_holder", "Name", "text", true),
            formAttribute("mobile_phone_number", "Phone number", "text", false, regex = "\\+?[0-9]{9,15}"),
            formAttribute("email_address", "E-mail address", "text", false, regex = "[^@\\s]+@[^@\\s]+"))))
    }

    private fun payeeForm() = listOf(formAttribute("account_holder", "Name", "text", true),
        formAttribute("payee_identifier", "Account number", "text", true),
        formAttribute("bic", "Bank", "text", false))

    /** The confirmation stage's attributes carry the payee's values as their names, as a payment's do. */
    private fun payeeConfirmation(b: Beneficiary) = payeeForm().map { f ->
        @Suppress("UNCHECKED_CAST") val a = f["attributes"] as Map<String, Any?>
        val name = mapOf("account_holder" to b.accountHolder, "payee_identifier" to b.payeeIdentifier, "bic" to b.bic)[a["api_key"]]
        f + ("attributes" to a + ("name" to name) + ("formatter_regex" to "(\\d{4}) (\\d{4}) (\\d{2})".takeIf { a["api_key"] == "payee_identifier" }))
    }

    // --- payments ---
    private fun payment(id: String, s: IdentityProvider.Session) = payments.firstOrNull { it.id == id && it.customerId == s.customerId }

    /** Reads the form attributes (in their several spellings). */
    private fun applyAttributes(p: Payment, attributes: JsonObject) {
        attributes.string("payment_type_id")?.let { p.paymentTypeId = it }
        (attributes.string("from") ?: attributes.string("account_id") ?: attributes.string("debtor_account_id"))?.takeIf { it.isNotEmpty() }?.let { p.from = it }
        (attributes.string("to") ?: attributes.string("creditor_account_id") ?: attributes.string("account_number"))?.takeIf { it.isNotEmpty() }?.let { p.to = it }
        attributes.string("beneficiary_id")?.takeIf { it.isNotEmpty() }?.let { p.beneficiaryId = it }
        val amount = attributes.at("amount")
        when {
            amount == null || amount.isJsonNull -> {}
            amount.isJsonObject -> {
                amount.string("value")?.toBigDecimalOrNull()?.let { p.amount = it }
                amount.string("currency")?.let { p.currency = it }
            }
            else -> amount.asString.replace(",", "").toBigDecimalOrNull()?.let { p.amount = it }
        }
        attributes.string("currency")?.let { p.currency = it }
        attributes.string("reference")?.let { p.reference = it }
        attributes.string("execution_date")?.takeIf { it.isNotEmpty() }?.let { p.executionDate = it }
        attributes.string("frequency")?.let { f -> p.frequency = f.takeUnless { it.isEmpty() || it.equals("once", true) || it == "ONTM" } }
        (attributes.string("last_execution_date") ?: attributes.string("end_date"))?.let { p.lastExecutionDate = it.ifEmpty { null } }
    }

    private fun validate(p: Payment, s: IdentityProvider.Session): String? {
        val from = p.from?.let { account(it, s) } ?: return "source account unknown"
        val amount = p.amount ?: return "amount missing"
        if (amount.signum() <= 0) return "amount must be positive"
        if (p.currency != null && p.currency != from.currency) return "currency differs from the account's"
        if (p.executionDate != null && runCatching { LocalDate.parse(p.executionDate) }.isFailure) return "execution date is not a date"
        val type = paymentTypes.firstOrNull { it.id == p.paymentTypeId } ?: return "payment type unknown"
        if (type.needsPayee) {
            val payee = beneficiaries.firstOrNull { it.id == p.beneficiaryId && it.customerId == s.customerId && it.state == "active" }
                ?: beneficiaries.firstOrNull { it.payeeIdentifier == p.to && it.customerId == s.customerId && it.state == "active" }
                ?: return "payee unknown"
            p.beneficiaryId = payee.id
            p.to = payee.payeeIdentifier
        } else if (type.category == "IPS" || type.category == "WALLET") {
            if (p.to.isNullOrBlank()) return "creditor account missing"
        } else {
            val to = p.to?.let { id -> accounts.firstOrNull { it.id == id || it.accountNo == id } } ?: return "target account unknown"
            if (to.customerId != s.customerId) return "target is not your account"
            if (to.id == from.id) return "source and target are the same account"
        }
        return null
    }

    private fun paymentAttributesJson(p: Payment) = mapOf("payment_type_id" to p.paymentTypeId, "from" to p.from, "to" to p.to,
        "beneficiary_id" to p.beneficiaryId, "amount" to p.amount?.toPlainString(), "currency" to p.currency,
        "reference" to p.reference, "execution_date" to p.executionDate, "frequency" to p.frequency,
        "last_execution_date" to p.lastExecutionDate, "status" to p.status)

    private fun paymentDocument(p: Payment, s: IdentityProvider.Session, status: Int = 200): MockResponse {
        val from = p.from?.let { account(it, s) }
        val payee = p.beneficiaryId?.let { id -> beneficiaries.firstOrNull { it.id == id } }
        val to = p.to?.let { id -> accounts.firstOrNull { it.id == id || it.accountNo == id } }
        val rows = listOfNotNull(
            "from" to (from?.let { it.name ?: it.productName } ?: p.from),
            "to" to (payee?.accountHolder ?: to?.let { if (it.customerId == s.customerId) it.name ?: it.productName else it.holderName } ?: p.to),
            "amount" to p.amount?.toPlainString(), "currency" to p.currency, "reference" to p.reference,
            "execution_date" to p.executionDate,
        ).filter { it.second != null }
        return json(mapOf("data" to mapOf("id" to p.id, "type" to "payments", "attributes" to paymentAttributesJson(p),
            "relationships" to mapOf(
                "stage" to mapOf("links" to mapOf("self" to null), "data" to mapOf("id" to "confirmation_stage", "type" to "stages")),
                "stage_attributes" to mapOf("links" to mapOf("self" to null), "data" to mapOf("id" to "confirmation_stage", "type" to "stage_attributes")))),
            "included" to rows.map { (key, value) -> mapOf("id" to key, "type" to "attributes",
                "attributes" to mapOf("api_key" to key, "name" to value, "label" to key.replaceFirstChar { it.uppercase() }.replace('_', ' '), "default_value" to value,
                    "cx_editable" to false, "required" to true, "type" to if (key == "amount") "amount" else "text", "category" to "confirmation"),
                "relationships" to null) }), status)
    }

    private fun createPayment(call: Call, s: IdentityProvider.Session): MockResponse {
        val attributes = call.json.at("data", "attributes") as? JsonObject ?: return error(422, "invalid_request", "data.attributes missing")
        val p = Payment(nextId("pay"), s.customerId!!, attributes.string("payment_type_id") ?: "pt-internal", null, null, null, null, null, null, null)
        applyAttributes(p, attributes)
        validate(p, s)?.let { return error(422, "invalid_payment", it) }
        p.status = "PENDING_CONFIRMATION"
        payments.add(p)
        return paymentDocument(p, s, 201)
    }

    private fun updatePayment(call: Call, s: IdentityProvider.Session): MockResponse {
        val p = payment(call.param("id"), s) ?: return notFound("payment")
        if (p.status != "PENDING_CONFIRMATION") return error(422, "payment_not_editable", "status is ${p.status}")
        val attributes = call.json.at("data", "attributes") as? JsonObject ?: return error(422, "invalid_request", "data.attributes missing")
        applyAttributes(p, attributes)
        validate(p, s)?.let { return error(422, "invalid_payment", it) }
        return paymentDocument(p, s)
    }

    private fun confirmPayment(call: Call, s: IdentityProvider.Session): MockResponse {
        val p = payment(call.param("id"), s) ?: return notFound("payment")
        if (p.status != "PENDING_CONFIRMATION") return error(422, "payment_not_confirmable", "status is ${p.status}")
        validate(p, s)?.let { return error(422, "invalid_payment", it) }
        // a standing order stays active, a later payment received; any other is executed
        val kind = when {
            p.frequency != null -> "generic-standing-order"
            p.executionDate?.let { LocalDate.parse(it) > LocalDate.now() } == true -> "generic-scheduled-transfer"
            else -> "generic-transfer"
        }
        val action = confirmables.create(s, "payment", paymentAttributesJson(p)) {
            when (kind) {
                "generic-standing-order" -> p.status = "ACTIVE"
                "generic-scheduled-transfer" -> p.status = "RECEIVED"
                else -> execute(p, s)
            }
        }
        action.included = listOf(mapOf("type" to kind, "id" to p.id, "attributes" to mapOf("amount" to p.amount?.toPlainString(),
            "currency" to (p.currency ?: accounts.firstOrNull { it.id == p.from }?.currency), "subject" to p.reference, "beneficiary" to mapOf("name" to receiver(p), "iban" to p.to),
            "scheduled_date" to p.executionDate, "start_date" to p.executionDate, "end_date" to p.lastExecutionDate, "rhythm" to p.frequency)))
        p.status = "PENDING_AUTHORISATION"
        return json(confirmables.actionJson(action), 202)
    }

    /** Whom a payment goes to: the payee's name, or the target account's as the customer names it. */
    private fun receiver(p: Payment): String? = p.beneficiaryId?.let { id -> beneficiaries.firstOrNull { it.id == id } }?.accountHolder
        ?: accounts.firstOrNull { it.id == p.to || it.accountNo == p.to }?.let { it.name ?: it.productName }

    /** Moves the money: debit the source, credit the target when it is an account held here. */
    private fun execute(p: Payment, s: IdentityProvider.Session) {
        val from = p.from?.let { account(it, s) }
        val amount = p.amount
        if (from == null || amount == null || from.balance < amount) {
            p.status = "REJECTED"
            p.reason = if (from != null && amount != null) "insufficient_funds" else "invalid_payment"
            return
        }
        val payee = p.beneficiaryId?.let { id -> beneficiaries.firstOrNull { it.id == id } }
        val target = accounts.firstOrNull { it.id == p.to || it.accountNo == p.to || (payee != null && it.accountNo == payee.payeeIdentifier) }
        val subject = p.reference?.takeIf { it.isNotBlank() } ?: "Transfer"
        book(from, amount.negate(), subject, payee?.accountHolder ?: target?.holderName, target?.accountNo ?: payee?.payeeIdentifier, "payment", p.id)
        if (target != null) book(target, amount, subject, from.holderName, from.accountNo, "credit_transfer", p.id)
        p.status = "EXECUTED"
    }

    /** The customer's payments of the account, statuses and execution type asked for. */
    private fun paymentList(call: Call, s: IdentityProvider.Session): MockResponse = json(payments.filter { p -> p.customerId == s.customerId &&
        call.query("accountId").let { q -> q == null || accounts.any { it.id == p.from && (it.id == q || it.accountNo == q) } } &&
        call.query("statuses").let { q -> q == null || p.status in q.split(',') } &&
        call.query("executionType").let { q -> q == null || (q == "RECURRING") == (p.frequency != null) } }.map { p ->
        mapOf("id" to p.id, "status" to p.status, "accountId" to p.from, "paymentType" to p.paymentTypeId,
            "subject" to p.reference, "amount" to mapOf("value" to (p.amount?.toDouble() ?: 0.0), "currency" to (p.currency ?: "ETB")),
            "schedule" to mapOf("frequency" to (p.frequency ?: "once"), "firstExecutionDate" to (p.executionDate ?: p.createdAt.substring(0, 10)),
                "nextExecutionDate" to p.executionDate, "lastExecutionDate" to p.lastExecutionDate, "dateAdjustment" to null),
            "payee" to mapOf("accountId" to (p.to ?: ""), "accountIdType" to "ACCOUNT_NUMBER", "name" to receiver(p)))
    })

    // --- beneficiaries ---
    private fun beneficiaryJson(b: Beneficiary) = mapOf("id" to b.id, "type" to "beneficiaries", "attributes" to mapOf(
        "account_holder" to b.accountHolder, "payee_identifier" to b.payeeIdentifier, "payment_type_id" to b.paymentTypeId,
        "bic" to b.bic, "state" to b.state, "type" to "ACCOUNT_NUMBER", "country" to "ET"))

    private fun beneficiaryList(s: IdentityProvider.Session): MockResponse {
        val list = beneficiaries.filter { it.customerId == s.customerId && it.state == "active" }
        return json(mapOf("data" to list.map { beneficiaryJson(it) },
            "included" to paymentTypes.filter { t -> list.any { it.paymentTypeId == t.id } }.map { paymentTypeJson(it) }))
    }

    private fun addBeneficiary(call: Call, s: IdentityProvider.Session): MockResponse {
        val a = call.json.at("data", "attributes") as? JsonObject ?: return error(422, "invalid_request", "data.attributes missing")
        val holder = a.string("account_holder")?.takeIf { it.isNotBlank() } ?: return error(422, "invalid_payee", "account_holder missing")
        val identifier = (a.string("payee_identifier") ?: a.string("mobile_phone_number") ?: a.string("email_address"))?.filterNot { it.isWhitespace() }
            ?.takeIf { it.isNotEmpty() } ?: return error(422, "invalid_payee", "payee_identifier missing")
        val type = a.string("payment_type_id") ?: "pt-domestic"
        if (paymentTypes.none { it.id == type }) return error(422, "invalid_payee", "payment type unknown")
        if (beneficiaries.any { it.customerId == s.customerId && it.payeeIdentifier == identifier && it.state == "active" }) {
            return error(422, "payee_exists", "a payee with this account exists")
        }
        val b = Beneficiary(nextId("ben"), s.customerId!!, holder, identifier, type, a.string("bic"), "pending")
        beneficiaries.add(b)
        return json(mapOf("data" to beneficiaryJson(b) + mapOf("relationships" to mapOf("stage" to mapOf("data" to mapOf("id" to "confirmation_stage", "type" to "stages")))),
            "included" to payeeConfirmation(b)), 201)
    }

    private fun confirmBeneficiary(call: Call, s: IdentityProvider.Session): MockResponse {
        val b = beneficiaries.firstOrNull { it.id == call.param("id") && it.customerId == s.customerId } ?: return notFound("payee")
        if (b.state != "pending") return error(422, "payee_not_confirmable", "state is ${b.state}")
        val action = confirmables.create(s, "beneficiary", mapOf("account_holder" to b.accountHolder, "payee_identifier" to b.payeeIdentifier)) { b.state = "active" }
        return json(confirmables.actionJson(action), 202)
    }

    private fun deleteBeneficiary(call: Call, s: IdentityProvider.Session): MockResponse {
        val b = beneficiaries.firstOrNull { it.id == call.param("id") && it.customerId == s.customerId && it.state != "deleted" } ?: return notFound("payee")
        val action = confirmables.create(s, "beneficiary_deletion", mapOf("account_holder" to b.accountHolder)) { b.state = "deleted" }
        return json(confirmables.actionJson(action), 202)
    }
}
