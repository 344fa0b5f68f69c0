/*
 * Exercises the cards tab against the shared stub servers: ordering a card through the onboarding
 * screens, opening a card's details, and the details menu's actions. Most tests go through
 * openDetails, which signs in, taps the card on the cards tab and starts the details activity from
 * the captured intent. openLimitUpdate builds on openDetails to reach the limit update screen. The
 * app's changes are read from the server's card and limit records, and tests that change those
 * records reset them, so later tests in the same server still find an active card with its
 * original limit.
 */
package com.lornedor.banking.application.cards

import com.lornedor.banking.application.banking.cards.view.carddetails.CardsDetailsActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.BankingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.stubs.waitUntil
import com.lornedor.banking.application.banking.cards.view.linkaccount.CardLinkAccountActivity
import com.lornedor.banking.application.banking.cards.view.cardslimit.CardsLimitsActivity
import com.lornedor.banking.application.banking.cards.view.cardslimit.UpdateCardsLimitsActivity
import com.lornedor.banking.application.banking.cards.view.cardblock.BlockCardActivity
import com.lornedor.banking.application.banking.cards.view.deferreddetail.CardsDeferredDetailActivity
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetailListAdapter
import com.lornedor.onboarding.ui.loading.SBSOnboardingLoadingActivity
import com.lornedor.onboarding.ui.ordercard.SBSOnboardingOrderCardActivity
import com.lornedor.onboarding.ui.ordercard.carddetails.SBSOnboardingCardDetailsActivity
import com.lornedor.onboarding.ui.success.SBSOnboardingActivationActivity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import com.lornedor.foundation.common.entity.Amount
import org.robolectric.Shadows.shadowOf
import com.lornedor.stubs.session.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The cards tab: ordering a card, a card's details and what its menu does (lock, secrets, block, limits, linked account, billing periods). */
@RunWith(RobolectricTestRunner::class)
class CardsTest {
    /**
     * The first card of customer C-1001 on the stub server, whose status fields tests read and
     * reset.
     */
    private val card: BankingGateway.Card = StubServers.shared.banking.cards.first { it.customerId == "C-1001" }

    /** The signed-in customer's card details, opened from the cards tab. */
    private fun openDetails(card: BankingGateway.Card = this.card): CardsDetailsActivity {
        // Item 2 of the bottom bar is the cards tab.
        val dashboard = Dashboard.tab(2)
        // The card row is found by the last four characters of its masked number.
        SignIn.click(Dashboard.waitFor(dashboard, card.maskedPan.takeLast(4)))
        val details = SignIn.nextStarted()
        assertEquals(CardsDetailsActivity::class.java.name, details.component?.className)
        @Suppress("DEPRECATION")
        assertEquals(card.id, (details.getSerializableExtra(CardsDetailsActivity.BUNDLE_KEY_CARD_DETAILS) as CardEntity).id)
        return Dashboard.start(CardsDetailsActivity::class.java, details)
    }

    /** The billing panel (a row-detail list) of the card details, if shown. */
    private fun billingPanel(view: View): RecyclerView? = when {
        // A recycler bound to a row-detail adapter counts as the panel; the search is depth-first
        // and returns the first match, or null when none.
        view is RecyclerView && view.adapter is RowDetailListAdapter -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { billingPanel(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun orderButtonOrdersACardAtTheOnboarding() {
        val dashboard = Dashboard.tab(2)
        SignIn.clickText(dashboard, "cards_list_order_button")
        Dashboard.next<SBSOnboardingLoadingActivity>()
        val order = Dashboard.next<SBSOnboardingOrderCardActivity>()
        Dashboard.waitFor(order, "card_categories_title")
        // The card (the one category's), the account to link, the subscription's stage (basic info), then its activation.
        val details = Dashboard.started(SignIn.nextStarted(SBSOnboardingCardDetailsActivity::class.java.name))
        SignIn.clickText(details, "continue")
        val selection = Dashboard.started(SignIn.nextStarted(null))
        // The account to link is chosen by the account number of the account the card belongs to.
        SignIn.clickText(selection, StubServers.shared.banking.accounts.first { it.id == card.accountId }.accountNo)
        SignIn.clickText(selection, "continue")
        val stage = Dashboard.started(SignIn.nextStarted(null))
        // The basic-info stage needs at least two fields; zip fills the first two in order and
        // leaves any others empty.
        waitUntil { SignIn.editTexts(stage.window.decorView).size >= 2 }
        SignIn.editTexts(stage.window.decorView).zip(listOf("Abebe", "Kebede")).forEach { (box, text) -> box.setText(text) }
        SignIn.clickText(stage, "male")
        SignIn.clickText(stage, "continue")
        SignIn.nextStarted(SBSOnboardingActivationActivity::class.java.name)
        // The order only counts as done when the onboarding server holds this customer's card
        // subscription as finished.
        assertEquals("finished", StubServers.shared.onboarding.subscriptions["card_subscription/C-1001"]!!.status)
    }

    @Test
    fun cardsTabListsCardsAndOpensDetails() {
        val screen = openDetails()
        Dashboard.waitFor(screen, "cards_lock_menu_title")
        // A debit card has no billing periods: its details show no amount-due panel.
        assertNull(billingPanel(screen.window.decorView))
        // Before locking, the menu must not offer unlocking.
        assertNull(Dashboard.find(screen.window.decorView, "cards_unlock_menu_title"))
        SignIn.tapAndConfirm(screen, "cards_lock_menu_title")
        // Polls the server's card record until the lock arrives.
        waitUntil { card.status == "LOCKED" }
        // The screen fetches the card again: its menu now offers unlocking.
        Dashboard.waitFor(screen, "cards_unlock_menu_title")
        // Resets the shared card for later tests; this runs only if the waits above pass.
        card.status = "ACTIVE"
    }

    @Test
    fun confirmedSecretsShowTheFullCardNumber() {
        val screen = openDetails()
        SignIn.tapAndConfirm(screen, "cards_secrets_menu_title")
        // The full number is expected in groups of four joined by spaces, for example sixteen
        // digits shown as four groups.
        val pan = StubServers.shared.cards.pan(card).chunked(4).joinToString(" ")
        // The secrets show in a dialog, so every shown dialog's tree is searched, and dialogs
        // without a window or decor view are skipped.
        waitUntil { ShadowDialog.getShownDialogs().any { d -> d.window?.decorView?.let { Dashboard.find(it, pan) } != null } }
    }

    @Test
    fun linkedAccountScreenShowsTheCardsAccount() {
        val screen = openDetails()
        SignIn.clickText(screen, "cards_linked_account_menu_title")
        val linked = Dashboard.next<CardLinkAccountActivity>()
        Dashboard.waitFor(linked, StubServers.shared.banking.accounts.first { it.id == card.accountId }.accountNo)
    }

    /**
     * The update screen of the card's daily withdrawal limit, opened from its limits (type and period shown as texts).
     */
    private fun openLimitUpdate(): UpdateCardsLimitsActivity {
        val screen = openDetails()
        SignIn.clickText(screen, "cards_limits_menu_title")
        val limits = Dashboard.next<CardsLimitsActivity>()
        Dashboard.waitFor(limits, "cards_limits_type_withdrawal")
        Dashboard.waitFor(limits, "cards_limits_frequency_daily")
        // Taps the 10,000 row; the update field then holds the amount without grouping, so it
        // starts with 10000.
        SignIn.click(Dashboard.waitFor(limits, "10,000"))
        val update = Dashboard.next<UpdateCardsLimitsActivity>()
        waitUntil { SignIn.editTexts(update.window.decorView).any { it.text.toString().startsWith("10000") } }
        return update
    }

    @Test
    fun savedLimitStandsAtTheBankOnceConfirmed() {
        val update = openLimitUpdate()
        // The first field holds the new amount.
        SignIn.editTexts(update.window.decorView)[0].setText("5000")
        SignIn.tapAndConfirm(update, "global_save")
        val limit = StubServers.shared.banking.cardLimits.of(card)[0]
        // The finally restores 10000, so other tests still find and tap that row.
        try {
            // compareTo ignores scale, so 5000 and 5000.00 compare equal where equals would not;
            // the screen must also finish.
            waitUntil { limit.amount.compareTo(BigDecimal("5000")) == 0 && update.isFinishing }
        } finally { limit.amount = BigDecimal("10000") }
    }

    @Test
    fun limitOutsideItsRangeIsRefusedAndNotSent() {
        val update = openLimitUpdate()
        val field = SignIn.editTexts(update.window.decorView)[0]
        // Counts confirmable actions beforehand, to show afterwards that neither refused save sent
        // one.
        val actions = StubServers.shared.confirmables.actions.size
        val limit = StubServers.shared.banking.cardLimits.of(card)[0]
        val currency = StubServers.shared.banking.accounts.first { it.id == card.accountId }.currency
        // Formats a bound with the account's currency, to build the expected error text.
        fun shown(bound: BigDecimal) = Amount.Builder().setAmount(bound.toDouble()).setCurrency(currency).build().formatAmount(true)
        // 25000 must raise the maximum error and 50 the minimum one, each text built from the
        // limit's own bound.
        field.setText("25000")
        Dashboard.waitFor(update, localizeText("cards_limits_update_maximum_error", shown(limit.maximum)))
        SignIn.clickText(update, "global_save")
        field.setText("50")
        Dashboard.waitFor(update, localizeText("cards_limits_update_minumum_error", shown(limit.minimum)))
        SignIn.clickText(update, "global_save")
        assertEquals(actions, StubServers.shared.confirmables.actions.size)
        // A refused save must leave the screen open.
        assertEquals(false, update.isFinishing)
    }

    @Test
    fun blockScreenBlocksTheCardForTheChosenReason() {
        val screen = openDetails()
        SignIn.clickText(screen, "cards_lost_menu_title")
        val blockIntent = SignIn.nextStarted()
        // Started by hand from the captured intent, so its result can be handed back to the
        // details screen later.
        val block = Dashboard.start(BlockCardActivity::class.java, blockIntent)
        try {
            SignIn.clickText(block, "cards_block_reason_stolen_title")
            SignIn.tapAndConfirm(block, "cards_block_button")
            // Blocking sets the server card's status and finishes the block screen.
            waitUntil { card.status == "BLOCKED" && block.isFinishing }
            // The stolen reason is expected to reach the server as STOLEN.
            assertEquals("STOLEN", card.statusReason)
            // Back on the details the card is fetched again: a blocked card offers no blocking.
            shadowOf(screen).receiveResult(blockIntent, shadowOf(block).resultCode, shadowOf(block).resultIntent)
            // After the result is received, the lost-card entry must disappear from the menu.
            waitUntil { Dashboard.find(screen.window.decorView, "cards_lost_menu_title") == null }
        } finally { card.status = "ACTIVE"; card.statusReason = null }
    }

    @Test
    fun blockWithoutAReasonAsksForOneAndSendsNothing() {
        val screen = openDetails()
        SignIn.clickText(screen, "cards_lost_menu_title")
        val block = Dashboard.next<BlockCardActivity>()
        val actions = StubServers.shared.confirmables.actions.size
        // Tapped with no reason picked, and with no confirmation step.
        SignIn.clickText(block, "cards_block_button")
        Dashboard.waitFor(block, "default_options_error_message")
        assertEquals(actions, StubServers.shared.confirmables.actions.size)
        assertEquals("ACTIVE", card.status)
    }

    @Test
    fun deferredCardDetailsListItsBillingPeriods() {
        // Picks any card with more than one billing period, so the deferred screen has several to
        // list.
        val credit = StubServers.shared.banking.cards.first { StubServers.shared.banking.billing.of(it).size > 1 }
        val screen = openDetails(credit)
        waitUntil { billingPanel(screen.window.decorView) != null }
        // The card details show the current period's amount due; the row opens the periods.
        SignIn.click(Dashboard.waitFor(screen, "3,150.75"))
        // The deferred screen must list the amounts of both periods.
        val deferred = Dashboard.next<CardsDeferredDetailActivity>()
        Dashboard.waitFor(deferred, "3,150.75")
        Dashboard.waitFor(deferred, "1,280.40")
    }
}
