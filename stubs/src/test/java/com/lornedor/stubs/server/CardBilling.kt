// Part of the API gateway stand-in (see BankingGateway): deferred-debit (credit) cards. What such a card
// spends is gathered over a calendar month (a billing period) and debited in one amount on the period's
// due date, the 10th of the next month. The card document lists its periods, the current one first
// (its amount still growing), then the previous ones, in the shape BillingPeriods parses.
package com.lornedor.stubs.server

import java.math.BigDecimal
import java.time.LocalDate
import java.time.YearMonth
import java.util.concurrent.ConcurrentHashMap

class CardBilling {

    class Period(val month: YearMonth, val due: BigDecimal) {
        val dueDate: LocalDate get() = month.plusMonths(1).atDay(10)
    }

    private val periods = ConcurrentHashMap<String, MutableList<Period>>()

    fun of(card: BankingGateway.Card): List<Period> = periods[card.id].orEmpty()

    /** Makes [card] a deferred card with the amounts due of the current month and the months before, newest first. */
    fun issue(card: BankingGateway.Card, vararg dues: String): BankingGateway.Card {
        val now = YearMonth.now()
        periods[card.id] = dues.mapIndexed { i, due -> Period(now.minusMonths(i.toLong()), BigDecimal(due)) }.toMutableList()
        return card
    }

    fun json(card: BankingGateway.Card, currency: String): List<Map<String, Any?>> = of(card).map { p ->
        mapOf("fromDate" to p.month.atDay(1).toString(), "toDate" to p.month.atEndOfMonth().toString(),
            "paymentDueDate" to p.dueDate.toString(), "paymentDueAmount" to mapOf("value" to p.due.toDouble(), "currency" to currency))
    }
}
