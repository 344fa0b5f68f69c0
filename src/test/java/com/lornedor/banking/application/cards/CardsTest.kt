package com.lornedor.banking.application.cards

import com.lornedor.banking.application.banking.cards.view.carddetails.CardsDetailsActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.StubServers
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cards tab lists the customer's cards; a card opens its details with that card. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {

    @Test
    fun cardsTabListsCardsAndOpensDetails() {
        val dashboard = Dashboard.open()
        Dashboard.bar(dashboard).selectedItemId = 2
        val card = StubServers.shared.banking.cards.first { it.customerId == "C-1001" }
        Dashboard.click(Dashboard.waitFor(dashboard, card.maskedPan.takeLast(4)))
        val details = Dashboard.nextStarted()
        assertEquals(CardsDetailsActivity::class.java.name, details.component?.className)
        @Suppress("DEPRECATION")
        assertEquals(card.id, (details.getSerializableExtra(CardsDetailsActivity.BUNDLE_KEY_CARD_DETAILS) as CardEntity).id)
    }
}
