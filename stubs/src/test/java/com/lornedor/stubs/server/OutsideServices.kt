// Stand-ins for the outside services besides the gateway: EMVCo merchant QR (build, break down), cardless
// withdrawal, bill payment (open bills per provider and customer code), PDF receipts and Google Places.
package com.lornedor.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse

class OutsideServices(private val idp: IdentityProvider, private val confirmables: Confirmables,
                      private val banking: BankingGateway) {

    /** A bill; a top-up's [amount] is null (the payer chooses it). */
    class Bill(val invoiceId: String, val providerId: String, val providerName: String, val customerCode: String,
               val customerName: String, val amount: BigDecimal?, val currency: String, var paidBy: String? = null,
               var receiptId: String? = null)

    private data class Payment(val bill: Bill, val account: BankingGateway.Account, val reference: String, val amount: BigDecimal)

    class Receipt(val id: String, val lines: List<Pair<String, String>>)

    class Place(val id: String, val name: String, val street: String, val city: String, val country: String,
                val countryCode: String, val postalCode: String)

    class Voucher(val id: String, val accountNo: String, val amount: BigDecimal, val code: String)

    val bills = CopyOnWriteArrayList(listOf(
        Bill("INV-7001", "201", "City Water Service", "W-1001", "Abebe Kebede", BigDecimal("320.00"), "ETB"),
        Bill("INV-7002", "202", "Regional Water Service", "W-1002", "Sara Tesfaye", BigDecimal("185.50"), "ETB"),
        Bill("INV-7003", "", "Dandii Boru School", "STU-1001", "Abebe Kebede", BigDecimal("4500.00"), "ETB"),
        Bill("INV-7004", "", "Dandii Boru School", "0911000002", "Sara Tesfaye", BigDecimal("3800.00"), "ETB"),
        Bill("INV-7005", "401", "Ethiopian Airlines", "ETK1001", "Abebe Kebede", BigDecimal("12450.00"), "ETB"),
    ))
    /** The top-up operators (provider ids of the app's airtime billers). */
    val operators = mapOf("101" to "Operator One", "102" to "Operator Two")
    val receipts = CopyOnWriteArrayList<Receipt>()
    val vouchers = CopyOnWriteArrayList<Voucher>()
    val places = listOf(
        Place("plc-1", "Bole Road 12", "Bole Road 12", "Addis Ababa", "Ethiopia", "ET", "1000"),
        Place("plc-2", "Churchill Avenue 5", "Churchill Avenue 5", "Addis Ababa", "Ethiopia", "ET", "1000"),
        Place("plc-3", "Moi Avenue 40", "Moi Avenue 40", "Nairobi", "Kenya", "KE", "00100"),
    )

    fun gatewayRoutes(routes: Routes) {
        routes.post("/qr/api/v2/Static") { authed(it) { _ -> staticQr(it) } }
        routes.post("/qr/api/v2/Breakdown") { authed(it) { _ -> breakdown(it) } }
        routes.post("/api/iso/1.0.0/cardless/send") { authed(it) { s -> cardless(it, s) } }
    }

    fun paymentsRoutes(routes: Routes) {
        routes.post("/billpayment/v3/getbill") { authed(it) { s -> getBill(it, s) } }
        routes.post("/billpayment/v3/initiatebillpayment") { authed(it) { s -> payBill(it, s) } }
    }

    fun receiptRoutes(routes: Routes) {
        routes.get("/download/v1/{id}") { call -> receipts.firstOrNull { it.id == call.param("id").removeSuffix(".pdf") }
            ?.let { MockResponse().setHeader("Content-Type", "application/pdf").setBody(okio.Buffer().write(pdf(it.lines))) }
            ?: notFound("receipt") }
    }

    fun placesRoutes(routes: Routes) {
        routes.get("/maps/api/place/autocomplete/json") { call ->
            val input = call.query("input")?.trim().orEmpty()
            // Any non-empty key is accepted here, while Google's Places API checks that the key is
            // valid and answers REQUEST_DENIED for a bad one.
            if (call.query("key").isNullOrEmpty()) return@get json(mapOf("predictions" to emptyList<Any>(), "status" to "REQUEST_DENIED"))
            // Matching here is a case-insensitive substring test against the three fixed places,
            // and a missing or blank input gives ZERO_RESULTS. Google's Autocomplete predicts from
            // partial text instead, and answers INVALID_REQUEST when input is missing.
            val found = places.filter { input.isNotEmpty() && "${it.street}, ${it.city}, ${it.country}".contains(input, ignoreCase = true) }
            json(mapOf("status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK", "predictions" to found.map {
                mapOf("description" to "${it.street}, ${it.city}, ${it.country}", "place_id" to it.id,
                    "structured_formatting" to mapOf("main_text" to it.street, "secondary_text" to "${it.city}, ${it.country}"))
            }))
        }
        // This route never reads a key, unlike Google's Place Details, which answers
        // REQUEST_DENIED without a valid one.
        routes.get("/maps/api/place/details/json") { call ->
            val place = places.firstOrNull { it.id == call.query("place_id") }
                ?: return@get json(mapOf("status" to "NOT_FOUND"))
            val number = place.street.substringAfterLast(' ')
            val route = place.street.substringBeforeLast(' ')
            json(mapOf("status" to "OK", "result" to mapOf("place_id" to place.id, "name" to place.name,
                "formatted_address" to "${place.street}, ${place.postalCode} ${place.city}, ${place.country}",
                "address_components" to listOf(
                    component(number, number, "street_number"), component(route, route, "route"),
                    component(place.city, place.city, "locality"), component(place.postalCode, place.postalCode, "postal_code"),
                    component(place.country, place.countryCode, "country")))))
        }
    }

    /**
     * Every component gets "political" as its second type here. Google gives that type to areas
     * such as locality and country, but not to street_number, route or postal_code.
     */
    private fun component(long: String, short: String, type: String) =
        mapOf("long_name" to long, "short_name" to short, "types" to listOf(type, "political"))

    private fun authed(call: Call, handler: (IdentityProvider.Session) -> MockResponse): MockResponse {
        val session = idp.session(call.header("Authorization"))
            ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        if (session.user == null) return error(403, "forbidden", "No user in token")
        return synchronized(this) { handler(session) }
    }

    // --- QR (EMVCo merchant-presented) ---
    /** The BIC of the bank whose QR service this is; the merchant template carries it in sub-tag 02. */
    val bic = "EXMPETAA"

    private fun tlv(tag: String, value: String?): String =
        if (value.isNullOrEmpty()) "" else tag + value.length.toString().padStart(2, '0') + value

    fun crc16(text: String): String {
        var crc = 0xFFFF
        for (b in text.toByteArray(Charsets.UTF_8)) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
            crc = crc and 0xFFFF
        }
        return crc.toString(16).uppercase().padStart(4, '0')
    }

    private fun staticQr(call: Call): MockResponse {
        val r = call.json as? JsonObject ?: return error(422, "invalid_request", "body missing")
        val account = r.string("MerchantAccountNumber")?.takeIf { it.isNotBlank() } ?: return error(422, "invalid_request", "MerchantAccountNumber missing")
        val name = r.string("MerchantName_DBA")?.takeIf { it.isNotBlank() } ?: return error(422, "invalid_request", "MerchantName_DBA missing")
        val amount = r.string("TransactionAmount")?.takeIf { it.isNotBlank() && it.toBigDecimalOrNull()?.signum() == 1 }
        val body = tlv("00", "01") + tlv("01", if (amount != null) "12" else "11") +
            tlv("26", tlv("00", r.string("MerchantGUID") ?: "et.example.p2m") + tlv("01", account) + tlv("02", bic)) +
            tlv("52", r.string("MerchantCategoryCode") ?: "0000") + tlv("53", "230") + tlv("54", amount) +
            tlv("58", "ET") + tlv("59", name.take(25)) + tlv("60", (r.string("City") ?: r.string("merchantCity") ?: "Addis Ababa").take(15)) +
            tlv("61", r.string("PostalCode")) + tlv("62", tlv("08", r.string("TransactionPurpose"))) +
            tlv("64", tlv("00", r.string("languagePreference")) + tlv("01", r.string("merchantName")) + tlv("02", r.string("merchantCity"))) +
            "6304"
        return json(mapOf("GeneratedQR" to body + crc16(body)))
    }

    private fun parseTlv(text: String): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        var i = 0
        while (i + 4 <= text.length) {
            val tag = text.substring(i, i + 2)
            val length = text.substring(i + 2, i + 4).toIntOrNull() ?: break
            if (i + 4 + length > text.length) break
            out[tag] = text.substring(i + 4, i + 4 + length)
            i += 4 + length
        }
        return out
    }

    private fun breakdown(call: Call): MockResponse {
        val scanned = call.json.string("ScannedQRString")?.trim() ?: return error(422, "invalid_request", "ScannedQRString missing")
        val fields = parseTlv(scanned)
        if (fields["00"] != "01" || fields["63"] == null) return error(422, "invalid_qr", "not an EMV merchant QR")
        val crcValid = scanned.length >= 4 && crc16(scanned.dropLast(4)) == scanned.takeLast(4).uppercase()
        val merchant = (26..51).map { it.toString() }.firstNotNullOfOrNull { tag -> fields[tag]?.let { parseTlv(it) } } ?: emptyMap()
        val additional = fields["62"]?.let { parseTlv(it) } ?: emptyMap()
        val language = fields["64"]?.let { parseTlv(it) } ?: emptyMap()
        return json(mapOf("crcValid" to crcValid.toString(), "parsedData" to mapOf(
            "payloadFormatIndicator" to fields["00"], "pointOfInitiation" to fields["01"], "mspBIC" to merchant["02"],
            "merchantGUID" to merchant["00"], "merchantAccountNumber" to (merchant["01"] ?: ""),
            "merchantCategoryCode" to fields["52"], "currency" to (fields["53"]?.let { n -> java.util.Currency.getAvailableCurrencies().firstOrNull { it.numericCodeAsString == n }?.currencyCode ?: n } ?: ""), "transactionAmount" to fields["54"],
            "tipOrConvenienceIndicator" to fields["55"], "fixedConvenienceFee" to fields["56"],
            "fixedConvenienceFeePercentage" to fields["57"], "countryCode" to fields["58"],
            "merchantName_DBA" to fields["59"], "city" to fields["60"], "postalCode" to fields["61"],
            "phoneNumber" to additional["02"], "storeLabel" to additional["03"], "terminalNumber" to additional["07"],
            "transactionPurpose" to additional["08"], "additionalConsumerDataRequest" to additional["09"],
            "merchantTaxID" to additional["10"], "languagePreference" to language["00"],
            "merchantName" to language["01"], "merchantCity" to language["02"], "contextOfTransaction" to null,
            "TTC" to null, "remarks" to null)))
    }

    // --- cardless withdrawal ---
    private fun cardless(call: Call, s: IdentityProvider.Session): MockResponse {
        val r = call.json as? JsonObject ?: return error(422, "invalid_request", "body missing")
        val accountNo = r.string("accountNumber") ?: return error(422, "invalid_request", "accountNumber missing")
        val amount = r.string("amount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return error(422, "invalid_amount", "amount missing")
        val account = banking.accounts.firstOrNull { (it.accountNo == accountNo || it.id == accountNo) && it.customerId == s.customerId }
            ?: return error(422, "invalid_account", "account unknown")
        if (account.balance < amount) return error(422, "insufficient_funds", "balance too low")
        val action = confirmables.create(s, "cardless_withdrawal", mapOf("amount" to amount.toPlainString(), "account" to accountNo)) {
            banking.debit(account, amount, "Cardless withdrawal", "cardless")
            vouchers.add(Voucher(UUID.randomUUID().toString(), account.accountNo, amount, (100000..999999).random().toString()))
        }
        return json(confirmables.actionJson(action), 202)
    }

    // --- bill payment ---
    private fun invoiceJson(b: Bill) = mapOf("providerId" to b.providerId, "customerCode" to b.customerCode,
        "invoiceId" to b.invoiceId, "invoiceIdentificationValue" to b.customerCode, "invoiceAmount" to b.amount?.toDouble(),
        "currencyAlphaCode" to b.currency, "currencyDesignation" to b.currency, "customerName" to b.customerName,
        "providerName" to b.providerName, "amount" to b.amount?.toDouble(), "uniqueCode" to b.customerCode,
        "customerCodeValue" to b.customerCode)

    private fun getBill(call: Call, s: IdentityProvider.Session): MockResponse {
        val r = call.json as? JsonObject ?: return error(422, "invalid_request", "body missing")
        val provider = r.string("providerId") ?: r.string("billerId")
        val code = listOf("customerCode", "uniqueCode", "phoneNumber", "phoneNo", "customerId").firstNotNullOfOrNull { r.string(it)?.takeIf(String::isNotBlank) }
            ?: return json(mapOf("message" to "customerCode missing"), 422)
        val operator = operators[provider]
        if (r.string("billerType") == "TopUp" && operator != null && bills.none { it.paidBy == null && it.providerId == provider && it.customerCode == code })
            bills.add(Bill("INV-${UUID.randomUUID()}", provider!!, operator, code, s.user!!.let { "${it.givenName} ${it.familyName}" }, null, "ETB"))
        val open = bills.filter { it.paidBy == null && it.customerCode == code && (provider == null || it.providerId == provider) }
        if (open.isEmpty()) return json(mapOf("message" to "No open bill for $code"), 404)
        return json(open.map { invoiceJson(it) })
    }

    private fun payBill(call: Call, s: IdentityProvider.Session): MockResponse {
        val payloads = (call.json as? JsonArray)?.mapNotNull { it as? JsonObject }
            ?: (call.json as? JsonObject)?.let { listOf(it) } ?: return error(422, "invalid_request", "body missing")
        val work = payloads.map { p ->
            val bill = bills.firstOrNull { it.invoiceId == p.string("invoiceId") && it.paidBy == null }
                ?: return json(mapOf("message" to "Bill ${p.string("invoiceId")} not open"), 422)
            val amount = p.string("paymentAmount")?.toBigDecimalOrNull() ?: bill.amount ?: return json(mapOf("message" to "paymentAmount missing"), 422)
            if (amount.signum() <= 0 || bill.amount != null && amount.compareTo(bill.amount) != 0) return json(mapOf("message" to "Amount differs from the bill"), 422)
            val account = banking.accounts.firstOrNull { (it.accountNo == p.string("accountNo") || it.id == p.string("accountNo")) && it.customerId == s.customerId }
                ?: return json(mapOf("message" to "Account unknown"), 422)
            if (account.balance < amount) return json(mapOf("message" to "Insufficient funds"), 422)
            Payment(bill, account, p.string("referenceNo") ?: bill.invoiceId, amount)
        }
        val action = confirmables.create(s, "bill_payment", mapOf("bills" to work.map { it.bill.invoiceId })) {
            work.forEach { (bill, account, reference, amount) ->
                banking.debit(account, amount, "${bill.providerName} $reference", "bill_payment")
                val receipt = Receipt(reference, listOf("Provider" to bill.providerName,
                    "Customer" to bill.customerName, "Invoice" to bill.invoiceId, "Amount" to "${amount.toPlainString()} ${bill.currency}",
                    "Account" to account.accountNo, "Reference" to reference, "Date" to FoundationGateway.now()))
                receipts.add(receipt)
                bill.paidBy = s.user!!.id
                bill.receiptId = receipt.id
            }
        }
        return json(confirmables.actionJson(action), 202)
    }

    fun pdf(lines: List<Pair<String, String>>): ByteArray = OutsideServicesPdf.pdf(lines)

}

/** A one-page PDF listing lines of text (receipts, statements). */
object OutsideServicesPdf {
    fun pdf(lines: List<Pair<String, String>>): ByteArray {
        val text = StringBuilder("BT /F1 14 Tf 50 780 Td (Receipt) Tj /F1 11 Tf")
        lines.forEach { (k, v) -> text.append(" 0 -22 Td (").append(escape("$k: $v")).append(") Tj") }
        text.append(" ET")
        val stream = text.toString()
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${stream.length} >>\nstream\n$stream\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = ArrayList<Int>()
        objects.forEachIndexed { i, o -> offsets.add(out.length); out.append("${i + 1} 0 obj\n$o\nendobj\n") }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    fun escape(s: String) = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        .map { if (it.code in 32..126) it else '?' }.joinToString("")
}
