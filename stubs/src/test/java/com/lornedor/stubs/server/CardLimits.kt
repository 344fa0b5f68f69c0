// Part of the API gateway stand-in (see BankingGateway): the spending limits of the cards it holds.
// Each card starts with a daily withdrawal limit; the customer may set its amount between the
// limit's minimum and maximum, through a confirmable action that changes it when confirmed.
package com.lornedor.stubs.server

import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse

/**
 * Limits live in a map keyed by card id, and the first lookup fills it with one daily withdrawal
 * limit of 10000 (range 100 to 20000). The PUT handler checks token, card ownership, limit id and
 * range, then answers 202 with a confirmable action whose callback alone sets the amount.
 */
class CardLimits(private val idp: IdentityProvider, private val confirmables: Confirmables, private val banking: BankingGateway) {

    class Limit(val id: String, val type: String, val period: String, var amount: BigDecimal, var utilized: BigDecimal,
                val minimum: BigDecimal, val maximum: BigDecimal, val editable: Boolean = true)

    private val limits = ConcurrentHashMap<String, MutableList<Limit>>()

    fun of(card: BankingGateway.Card): MutableList<Limit> = limits.getOrPut(card.id) {
        CopyOnWriteArrayList(listOf(Limit("${card.id}-withdrawal-daily", "Withdrawal", "DAILY", BigDecimal("10000"), BigDecimal.ZERO,
            BigDecimal("100"), BigDecimal("20000"))))
    }

    /** The card's "limits" flow as CardResponse carries it. */
    fun json(card: BankingGateway.Card, currency: String): List<Map<String, Any?>> = of(card).map { l ->
        fun money(v: BigDecimal) = mapOf("value" to v.toDouble(), "currency" to currency)
        mapOf("id" to l.id, "type" to l.type, "period" to l.period, "personalizedAmount" to money(l.amount),
            "outstandingAmount" to money(l.amount - l.utilized), "utilizedAmount" to money(l.utilized),
            "maximum" to money(l.maximum), "minimum" to money(l.minimum), "editable" to l.editable, "parentId" to null)
    }

    fun routes(routes: Routes) {
        routes.put("/dbs/banking/cards/v3/cards/{cardId}/limits/{id}") { call -> update(call) }
    }

    private fun update(call: Call): MockResponse {
        val session = idp.session(call.header("Authorization")) ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        val card = banking.cards.firstOrNull { it.id == call.param("cardId") && it.customerId == session.customerId } ?: return notFound("card")
        val limit = of(card).firstOrNull { it.id == call.param("id") } ?: return notFound("limit")
        val amount = call.json.string("personalizedAmount", "value")?.toBigDecimalOrNull()
            ?: return error(422, "invalid_amount", "personalizedAmount.value missing")
        if (!limit.editable) return error(422, "limit_not_editable", limit.id)
        if (amount < limit.minimum || amount > limit.maximum) return error(422, "amount_out_of_range", "${limit.minimum}..${limit.maximum}")
        val action = confirmables.create(session, "card_limit", mapOf("card" to card.maskedPan, "limit" to limit.id, "amount" to amount.toPlainString())) {
            limit.amount = amount
        }
        return json(confirmables.actionJson(action), 202)
    }
}
