package com.lornedor.banking.application.cards

import com.lornedor.banking.application.banking.cards.view.carddetails.CardsDetailsActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.StubServers
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import androidx.lifecycle.MutableLiveData
import com.lornedor.stubs.waitUntil
import com.lornedor.foundation.confirmableoperations.ConfirmableMethod
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableActionRequested
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The cards tab lists the customer's cards; a card opens its details, whose menu locks it (a confirmed action). */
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

        val screen = Dashboard.start(CardsDetailsActivity::class.java, details)
        Dashboard.click(Dashboard.waitFor(screen, "cards_lock_menu_title"))
        assertNull(Dashboard.find(screen.window.decorView, "cards_unlock_menu_title"))
        waitUntil { StubServers.shared.confirmables.actions.any { it.kind == "card_status" && it.state == "pending" } }
        // The code the customer received for that action, sent as the SMS / push confirmation does.
        val action = StubServers.shared.confirmables.actions.last { it.kind == "card_status" }
        screen.confirmableManager.setRequestedAction(ConfirmableActionRequested(ConfirmableMethod.values().first { it.value == action.method }, action.id))
        screen.confirmableManager.sendCode(screen, action.code, MutableLiveData<Any>())
        waitUntil { card.status == "LOCKED" }
        // The screen fetches the card again: its menu now offers unlocking.
        Dashboard.waitFor(screen, "cards_unlock_menu_title")
    }
}
