/*
 * Loads one account of customer C-1001 through the app's AccountController and checks the
 * AccountExtensions formatting on the result. The application is created and its main looper
 * drained, so its start-up work has run before sign-in and the Koin lookup. The controller then
 * posts into a LiveData, observed by an owner that is always resumed, and the test polls until the
 * network result lands. The other cases reuse that account, changing single fields through copy.
 */
package com.lornedor.banking.core

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.SituationsType.DORMANT
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.SituationsType.NONE
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.ibanFormatted
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.interestRateFormatted
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.isHolder
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.parseSituations
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.sortByRelationType
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the account screens show of an account loaded from the stand-in: IBAN, holder order, situations, rate. */
@RunWith(RobolectricTestRunner::class)
class AccountFormattingTest {

    @Test
    fun loadedAccountIsFormattedForTheScreens() {
        RuntimeEnvironment.getApplication()
        shadowOf(Looper.getMainLooper()).idle()
        SignIn.signIn()
        val held = StubServers.shared.banking.accounts.first { it.customerId == "C-1001" }
        val live = MutableLiveData<Resource<Account>>()
        GlobalContext.get().get<AccountController>().fetchAccountDetails(held.id, live, ResumedOwner())
        // Waits for LOADED_FROM_NETWORK in particular, so the data read next is the account from
        // the gateway and not an earlier state of the resource.
        waitUntil { live.value?.status == Resource.STATUS.LOADED_FROM_NETWORK }
        val account = live.value!!.data!!

        // The expected IBAN is built separately: groups of four characters joined by single
        // spaces, with a shorter last group when the length is not a multiple of four.
        assertEquals(held.iban.chunked(4).joinToString(" "), account.ibanFormatted)
        assertTrue(account.isHolder())
        val shared = listOf(account.copy(relationType = "MANDATE"), account.copy(relationType = "co_holder"), account)
        // Whatever the input order, HOLDER comes first, then co_holder, then MANDATE; the loaded
        // account itself has the HOLDER relation, as the isHolder check above requires.
        assertEquals(listOf("HOLDER", "co_holder", "MANDATE"), shared.sortByRelationType().map { it.relationType })
        // Unknown situations stay one entry each (as NONE); no situations at all is one NONE.
        assertEquals(listOf(DORMANT, NONE), account.copy(situations = listOf("dormant", "frozen")).parseSituations())
        assertEquals(listOf(NONE), account.copy(situations = null).parseSituations())
        // The number is kept, the trailing text is dropped and a percent sign is added.
        assertEquals("2.5%", account.copy(interestRate = "2.5 p.a.").interestRateFormatted)
    }
}
