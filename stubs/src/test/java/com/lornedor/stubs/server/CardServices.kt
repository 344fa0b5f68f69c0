// Stand-in for the gateway's card secrets route: the secrets (PAN, CSC, expiry) are shown only after
// a confirmable action of the card's customer is confirmed (limits: CardLimits).
package com.lornedor.stubs.server

import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.MockResponse

class CardServices(private val idp: IdentityProvider, private val confirmables: Confirmables, private val banking: BankingGateway) {

    /** Secrets actions by id, with the card each one shows. */
    private val secretsActions = ConcurrentHashMap<String, Pair<String, Confirmables.Action>>()

    fun routes(routes: Routes) {
        val cards = "/dbs/banking/cards/v3/cards"
        routes.get("$cards/{cardId}/secrets") { authed(it) { s -> secrets(it, s) } }
    }

    private fun authed(call: Call, handler: (IdentityProvider.Session) -> MockResponse): MockResponse {
        val session = idp.session(call.header("Authorization")) ?: return error(401, "unauthorized", "Bearer token missing, expired or revoked")
        if (session.user == null || session.customerId == null) return error(403, "forbidden", "No customer in token")
        return synchronized(banking) { handler(session) }
    }

    private fun card(call: Call, s: IdentityProvider.Session) =
        banking.cards.firstOrNull { it.id == call.param("cardId") && it.customerId == s.customerId }

    /** The full card number the bank holds: the masked one with its hidden digits filled from the card id. */
    fun pan(card: BankingGateway.Card): String {
        val hidden = card.id.filter { it.isDigit() }.padStart(8, '0').takeLast(8)
        return card.maskedPan.replace(" ", "").replace("********", hidden)
    }

    private fun secrets(call: Call, s: IdentityProvider.Session): MockResponse {
        val card = card(call, s) ?: return notFound("card")
        if (card.status != "ACTIVE" && card.status != "LOCKED") return error(422, "invalid_state", "card is ${card.status}")
        val actionId = call.query("actionId")
        if (actionId == null) {
            val action = confirmables.create(s, "card_secrets", mapOf("card" to card.maskedPan)) {}
            secretsActions[action.id] = card.id to action
            return json(confirmables.actionJson(action), 202)
        }
        val (cardId, action) = secretsActions[actionId] ?: return notFound("action")
        if (cardId != card.id || action.state != "completed") return error(403, "not_confirmed", "action ${action.state}")
        secretsActions.remove(actionId)
        return json(mapOf("data" to mapOf("type" to "card_secrets", "id" to card.id, "attributes" to mapOf(
            "holder_name" to card.holderName, "valid_until" to "2029-12", "pan" to pan(card),
            "csc" to (100 + card.id.hashCode().and(0x7fffffff) % 900).toString()))))
    }
}
