package com.lornedor.banking.core

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalCategory
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.api.networkentities.AmountEntity
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.controller.buildAccountGoalIntent
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.savingsGoal
import com.lornedor.banking.core.banking.cards.api.networkentities.CardBalance
import com.lornedor.banking.core.banking.cards.controller.CardController
import com.lornedor.banking.core.banking.cards.controller.CardLimitDataProvider
import com.lornedor.banking.core.banking.cards.entities.CardCategory
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentStatusResponse
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequestData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.data.ResourceActionsWrapped
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The banking controllers as the screens get them from Koin after the app's start, signed in,
 * against the API stand-in: savings goals, payments, card limits.
 */
@RunWith(RobolectricTestRunner::class)
class BankingControllersTest {

    private val owner = ResumedOwner()
    private val banking get() = StubServers.shared.banking
    private val sms get() = StubServers.shared.confirmables.smsOutbox

    @Before
    fun start() {
        RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        SignIn.signIn()
    }

    @Test
    fun goalIsCreatedShownChangedAndRemoved() {
        val controller = GlobalContext.get().get<AccountController>()
        val savings = banking.accounts.first { it.customerId == "C-1001" && it.productType == "savings" }
        controller.setAccount(loadAccount(controller, savings.id))

        var created: AccountGoalResponse? = null
        controller.postGoal(owner, "New car", AccountGoalCategory("car", "Car"), AmountEntity("ETB", 150000.0), "2030-01-31",
            ResourceActionsWrapped<AccountGoalResponse>(RuntimeEnvironment.getApplication(), { created = it }))
        waitUntil { created != null }
        val goal = banking.goals.single { it.accountId == savings.id }
        assertEquals(listOf("New car", "car", "2030-01-31"), listOf(goal.name, goal.category, goal.endDate))

        val shown = loadAccount(controller, savings.id).savingsGoal!!
        assertEquals(listOf(goal.id, "New car", "car"), listOf(shown.id, shown.name, shown.category.id))
        assertEquals(150000.0, shown.amount.value, 0.0)
        assertNull(controller.findAccountWithGoalNotSaved(listOf(loadAccount(controller, savings.id))))

        var changed: AccountGoalResponse? = null
        controller.putGoal(owner, goal.id, "Family car", AccountGoalCategory("car", "Car"), AmountEntity("ETB", 90000.0), null,
            ResourceActionsWrapped<AccountGoalResponse>(RuntimeEnvironment.getApplication(), { changed = it }))
        waitUntil { changed != null }
        assertEquals("Family car" to 0, goal.name to goal.amount.compareTo(BigDecimal("90000")))
        // A reached goal's success screen shows once.
        val reached = loadAccount(controller, savings.id)
        assertEquals(reached, controller.findAccountWithGoalNotSaved(listOf(reached)))
        assertEquals("goal_success", controller.buildAccountGoalIntent(reached, RuntimeEnvironment.getApplication())!!.getStringExtra("screen_name"))
        assertNull(controller.findAccountWithGoalNotSaved(listOf(reached)))

        val removed = MutableLiveData<Resource<Any>>()
        controller.deleteAccountGoal(owner, goal.id, removed)
        waitUntil { removed.value?.status == Resource.STATUS.LOADED_FROM_NETWORK }
        assertEquals(emptyList<Any>(), banking.goals.filter { it.accountId == savings.id })
        assertNull(loadAccount(controller, savings.id).savingsGoal)
    }

    @Test
    fun paymentIsCreatedConfirmedAndExecuted() {
        val finance = GlobalContext.get().get<FinanceController>()
        val (current, savings) = banking.accounts.filter { it.customerId == "C-1001" }
        val before = current.balance to savings.balance

        // An amount the rules refuse comes back as an error, and no payment is held.
        val refused = submit(finance, current.id, savings.id, "-5")
        assertEquals(Resource.STATUS.ERROR to 422, refused.status to refused.errorCode)

        val created = submit(finance, current.id, savings.id, "1250.50")
        val id = (created.data as PaymentsDetailsResponse).data!!.id!!
        assertEquals("PENDING_CONFIRMATION", status(finance, id))

        val screen = ConfirmationScreen()
        finance.confirmPayment(id, screen.manager, owner, MutableLiveData<Resource<Any>>())
        waitUntil { screen.shown != null }
        screen.manager.sendCode(owner, sms.last().code, MutableLiveData<Resource<Any>>())
        waitUntil { screen.completed }

        assertEquals("EXECUTED", status(finance, id))
        assertEquals(before.first - BigDecimal("1250.50"), current.balance)
        assertEquals(before.second + BigDecimal("1250.50"), savings.balance)
    }

    @Test
    fun cardLimitIsShownByPeriodAndUpdated() {
        val cards = GlobalContext.get().get<CardController>()
        val stubCard = banking.cards.first { it.customerId == "C-1001" }
        val card = loadCard(cards, stubCard.id)

        assertEquals(CardCategory.MyCards, card.cardCategory)
        val provider = CardLimitDataProvider(card, {})
        val daily = provider.groupLimitsByName()!!["DAILY"]!!.single()
        provider.limit = daily
        // The period and type are shown under their own texts, not the server's raw values.
        assertNotEquals("DAILY", provider.getValue("card_dashboard.limits.period"))
        assertNotEquals("Withdrawal", provider.getValue("card_dashboard.limits.type"))

        val screen = ConfirmationScreen()
        cards.updateCardLimit(MutableLiveData(), owner, card.cardId, daily.id, CardBalance(15000.0, "ETB"), screen.manager)
        waitUntil { screen.shown != null }
        screen.manager.sendCode(owner, sms.last().code, MutableLiveData<Resource<Any>>())
        waitUntil { screen.completed }

        val updated = CardLimitDataProvider(loadCard(cards, stubCard.id), {}).groupLimitsByName()!!["DAILY"]!!.single()
        assertEquals(15000.0, updated.personalizedAmount.value, 0.0)
    }

    private fun loadAccount(controller: AccountController, id: String): Account {
        val live = MutableLiveData<Resource<Account>>()
        controller.fetchAccountDetails(id, live, owner)
        waitUntil { live.value?.status == Resource.STATUS.LOADED_FROM_NETWORK }
        return live.value!!.data!!
    }

    private fun submit(finance: FinanceController, from: String, to: String, amount: String): Resource<*> {
        val live = MutableLiveData<Resource<Any>>()
        val attributes = hashMapOf<String, Any>("payment_type_id" to "pt-internal", "from" to from, "to" to to,
            "amount" to amount, "currency" to "ETB", "reference" to "Savings")
        finance.submitPaymentDetails(PaymentsDetailsRequest(PaymentsDetailsRequestData(type = "payments", attributes = attributes)), owner, live, null)
        waitUntil { live.value?.status.let { it == Resource.STATUS.LOADED_FROM_NETWORK || it == Resource.STATUS.ERROR } }
        return live.value!!
    }

    private fun status(finance: FinanceController, id: String): String? {
        val live = MutableLiveData<Resource<Any>>()
        finance.getPaymentStatus(id, owner, live)
        waitUntil { live.value?.status == Resource.STATUS.LOADED_FROM_NETWORK }
        return (live.value!!.data as PaymentStatusResponse).status
    }

    private fun loadCard(cards: CardController, id: String): CardEntity {
        val live = MutableLiveData<Resource<Any>>()
        cards.fetchCardById(owner, live, id)
        waitUntil { live.value?.status == Resource.STATUS.LOADED_FROM_NETWORK }
        return live.value!!.data as CardEntity
    }
}
