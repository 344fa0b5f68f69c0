/*
 * Drives the onboarding screens under Robolectric against StubServers.shared, from the first
 * intent to the last screen. Each test signs a user in and builds a first activity from an intent.
 * It then repeatedly takes the next started intent with SignIn.nextStarted, checks its component
 * and extras, builds it with start, and taps or types through it. The helpers signUp, subscribe,
 * typeAndContinue and fillBasicInfo share this pattern. What each stage submitted is then checked
 * in the onboarding gateway's customer or subscription record, whose status and stageData change
 * as stages are sent. Started intents are cleared after sign-in, so the intents the test reads are
 * only those the onboarding screens start.
 */
package com.lornedor.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.RadioGroup
import androidx.core.content.FileProvider
import com.lornedor.banking.application.payments.type
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.onboarding.ui.addressInfo.SBSOnboardingAddressInfoActivity
import com.lornedor.onboarding.ui.customerexistence.SBSOnboardingCheckExistenceActivity
import com.lornedor.onboarding.ui.accoutselection.SBSOnboardingAccountSelectionActivity
import com.lornedor.onboarding.ui.nextaction.SBSOnboardingNextActionActivity
import com.lornedor.onboarding.ui.success.SBSOnboardingActivationActivity
import com.lornedor.onboarding.ui.tax.SBSOnboardingTaxInfoActivity
import com.lornedor.onboarding.ui.basicinfo.SBSOnboardingBasicInfoActivity
import com.lornedor.onboarding.ui.loading.SBSOnboardingLoadingActivity
import com.lornedor.onboarding.ui.kyc.SBSOnboardingErrorActivity
import com.lornedor.onboarding.ui.kyc.SBSOnboardingVerifyIdentityActivity
import com.lornedor.stubs.server.IdentityProvider
import com.lornedor.stubs.server.OnboardingGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The onboarding jobs as the app starts them: the sign-up from the launch intent DBSCXApplication
 * sets (Onboarding.createStartIntent), the KYC review from its pending intent (createKycReviewIntent), the
 * subscription of a signed-in customer (createSubscriptionIntent, as the add-account flyout starts a workflow).
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingSignUpTest {

    /**
     * A getter, so every read returns the application Robolectric made for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(intent: Intent): Activity {
        // The intent must name its component explicitly, or the !! throws. setup() runs the
        // activity through create, start and resume in one call.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        // Idling the main looper lets work the activity posted during setup run before the caller
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** A user without a bank customer or digital access signs in and starts the sign-up of [workflow]: no customer yet. */
    private fun signUp(workflow: String): IdentityProvider.User {
        // Startup work the application posted runs first, so it cannot start screens in the middle
        // of sign-in.
        shadowOf(Looper.getMainLooper()).idle()
        // single() demands exactly one user with that username and throws otherwise.
        val user = SignIn.signIn(StubServers.shared.users.single { it.username == "stub.newcomer" }).user
        // Drops the intents started while signing in, so the next nextStarted call returns an
        // onboarding screen.
        shadowOf(app).clearNextStartedActivities()
        // A copy of the configured launch intent carries the workflow code under the new-customer
        // extra; the copy leaves the shared launch intent unchanged.
        val existence = start(Intent(ApplicationConfiguration.getInstance().launchIntent!!).putExtra("unique_workflow_code_new_customer", workflow))
        assertTrue(existence is SBSOnboardingCheckExistenceActivity)
        // "No" answers that the user is not a bank customer yet, and "Continue" sends that answer.
        SignIn.clickText(existence, "No")
        SignIn.clickText(existence, "Continue")
        return user
    }

    @Test
    fun newCustomerSignUpFindsTheWorkflowAndGoesStageByStageToActivation() {
        val user = signUp("retail_onboarding")
        // The existence screen hands the workflow code on to the loading screen under the
        // "unique_workflow_code" extra.
        val loading = SignIn.nextStarted()
        assertEquals(SBSOnboardingLoadingActivity::class.java.name, loading.component?.className)
        assertEquals("retail_onboarding", loading.getStringExtra("unique_workflow_code"))
        start(loading)

        // the onboarding customer is made from the user's profile
        waitUntil { StubServers.shared.onboarding.customers.values.any { it.workflowCode == "retail_onboarding" } }
        val customer = StubServers.shared.onboarding.customers.values.single { it.workflowCode == "retail_onboarding" }
        assertEquals(user.id, customer.userId)
        // The user's given name ends up as first_name in the "customer" stage data.
        assertEquals(user.givenName, customer.stageData["customer"]?.get("first_name")?.asString)

        // the token is refreshed, the first stage opens
        val basicInfo = SignIn.nextStarted()
        assertEquals(SBSOnboardingBasicInfoActivity::class.java.name, basicInfo.component?.className)
        assertEquals("basic_info", basicInfo.getStringExtra("next_stage"))
        val stage = start(basicInfo)

        fillBasicInfo(stage, user)

        val addressIntent = SignIn.nextStarted()
        assertEquals(SBSOnboardingAddressInfoActivity::class.java.name, addressIntent.component?.className)
        // The four texts go into the first four fields in view order: street, number, postal code
        // and city.
        typeAndContinue(start(addressIntent), "Bole Road", "12", "1000", "Addis Ababa")

        // tax (FATCA): not a US resident
        val taxIntent = SignIn.nextStarted()
        assertEquals(SBSOnboardingTaxInfoActivity::class.java.name, taxIntent.component?.className)
        val tax = start(taxIntent)
        waitUntil { SignIn.shown(tax, "Continue") != null }
        SignIn.clickText(tax, "Continue")

        // the last stage done: the stand-in finishes the workflow, the app opens the activation
        val activationIntent = SignIn.nextStarted()
        assertEquals(SBSOnboardingActivationActivity::class.java.name, activationIntent.component?.className)
        // The status is already "finished" when the activation intent appears, before that screen
        // is built.
        assertEquals("finished", customer.status)
        // fillBasicInfo clicks the first radio button, and the gender recorded for it is "male".
        assertEquals("male", customer.stageData["basic_info"]?.get("gender")?.asString)
        // The address stage is compared as JSON text, so the exact key and quoting matter.
        assertTrue(customer.stageData["address"].toString().contains("\"city\":\"Addis Ababa\""))
        // Continuing on the tax screen without changes stores us_resident as the string "false".
        assertEquals("false", customer.stageData["tax_info"]?.get("us_resident")?.asString)

        // the activation's Continue opens the next actions; ordering a card asks for the account first
        val activation = start(activationIntent)
        waitUntil { SignIn.shown(activation, "Continue") != null }
        SignIn.clickText(activation, "Continue")
        val nextActions = start(SignIn.nextStarted())
        assertTrue(nextActions is SBSOnboardingNextActionActivity)
        waitUntil { SignIn.shown(nextActions, "Order a debit card") != null }
        SignIn.clickText(nextActions, "Order a debit card")
        val selectionIntent = SignIn.nextStarted()
        assertEquals(SBSOnboardingAccountSelectionActivity::class.java.name, selectionIntent.component?.className)

        // the account the activation opened is offered; the chosen one goes to the stand-in
        val selection = start(selectionIntent)
        // The offered account is the first active one of the user's customer, matched on the
        // screen by its account number.
        val account = StubServers.shared.banking.accounts.first { it.customerId == user.customerId && it.state == "active" }
        waitUntil { SignIn.shown(selection, account.accountNo) != null }
        SignIn.clickText(selection, account.accountNo)
        SignIn.clickText(selection, "Continue")
        // The choice reaches the gateway asynchronously, and it is recorded as the account id, not
        // the account number.
        waitUntil { customer.selectedAccount != null }
        assertEquals(account.id, customer.selectedAccount)
    }

    @Test
    fun businessSignUpGoesStageByStageByTapsAndTyping() {
        val user = signUp("business_onboarding")
        // The loading screen is built first; it starts the first stage on its own.
        start(SignIn.nextStarted())
        fillBasicInfo(start(SignIn.nextStarted()), user)
        typeAndContinue(start(SignIn.nextStarted()), "Bole Road", "12", "1000", "Addis Ababa")
        // the employment type picks the screen of its fields
        val employment = start(SignIn.nextStarted())
        SignIn.clickText(employment, "Salaried")
        SignIn.clickText(employment, "Continue")
        // After "Continue" on the employment type, the same activity shows the fields for that
        // type, so the employer name is typed on it.
        typeAndContinue(employment, "Ethio Telecom")
        // additional income, then a liability
        val financial = start(SignIn.nextStarted())
        typeAndContinue(financial, "5000")
        // The financial stage takes two rounds on one activity: the additional income, then a
        // liability with its type and amount.
        typeAndContinue(financial, "Bank loan", "20000")
        // the ID number, then the passport's picture from the photo library (the picker hands back a file)
        val id = start(SignIn.nextStarted())
        typeAndContinue(id, "EP1234567")
        waitUntil { SignIn.shown(id, "id_info_doc_upload_description") != null }
        SignIn.clickText(id, "passport")
        SignIn.clickText(id, "Photo library")
        // A 64-byte file in the cache directory serves as the picked image.
        val file = File(app.cacheDir, "id.png").apply { writeBytes(ByteArray(64)) }
        // The URI comes from the FileProvider under the app's "sbsfoundation.file_provider"
        // authority; getUriForFile throws if no provider is declared for it. receiveResult answers
        // the picker intent that nextStarted just took, as the picker would.
        shadowOf(id).receiveResult(SignIn.nextStarted(), Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, "${app.packageName}.sbsfoundation.file_provider", file)))
        SignIn.clickText(id, "Continue")
        // tax, terms, custom info, delivery, activation, then the next actions
        listOf(listOf("Continue"), listOf("Terms and conditions", "Continue"), listOf("Continue"), listOf("Home", "Continue"), listOf("Continue")).forEach { taps ->
            val stage = start(SignIn.nextStarted())
            taps.forEach { SignIn.clickText(stage, it) }
        }
        assertTrue(start(SignIn.nextStarted()) is SBSOnboardingNextActionActivity)
        val customer = StubServers.shared.onboarding.customers.values.single { it.workflowCode == "business_onboarding" }
        assertEquals("finished", customer.status)
        // The id_info stage records the file name and the document type joined as
        // "id.png,passport".
        assertTrue(customer.stageData["id_info"].toString().contains("id.png,passport"))
        assertEquals("salaried", customer.stageData["employment_info"]?.get("employment_type")?.asString)
        assertEquals("Ethio Telecom", customer.stageData["employment_info"]?.get("employer_name")?.asString)
        assertTrue(customer.stageData["financial_info"].toString().contains("\"liability_type\":\"Bank loan\""))
    }

    /** Types [texts] into the stage's fields in order and continues. */
    private fun typeAndContinue(stage: Activity, vararg texts: String) {
        // Waits for at least as many fields as texts. zip then pairs fields and texts in view
        // order and leaves any extra fields untouched.
        waitUntil { SignIn.editTexts(stage.window.decorView).size >= texts.size }
        SignIn.editTexts(stage.window.decorView).zip(texts).forEach { (box, text) -> box.type(text) }
        SignIn.clickText(stage, "Continue")
    }

    /** Fills the basic info stage and continues. */
    private fun fillBasicInfo(stage: Activity, user: IdentityProvider.User) {
        // Waits until both name fields and the radio group have been built, so the !! below cannot
        // fail.
        waitUntil { SignIn.editTexts(stage.window.decorView).size >= 2 && Dashboard.first(stage.window.decorView, RadioGroup::class.java) != null }
        SignIn.editTexts(stage.window.decorView).zip(listOf(user.givenName, user.familyName)).forEach { (box, text) -> box.setText(text) }
        // The first radio button is clicked, which the sign-up test reads back as the gender
        // "male".
        Dashboard.first(stage.window.decorView, RadioGroup::class.java)!!.getChildAt(0).performClick()
        SignIn.clickText(stage, "Continue")
    }

    @Test
    fun kycReviewWithoutWorkflowOpensIdentityVerification() {
        shadowOf(Looper.getMainLooper()).idle()
        // The configured pending intent carries no workflow. The loading screen therefore forwards
        // to identity verification and finishes itself.
        val loading = start(ApplicationConfiguration.getInstance().pendingIntent!!)
        assertTrue(loading is SBSOnboardingLoadingActivity)
        assertEquals(SBSOnboardingVerifyIdentityActivity::class.java.name, SignIn.nextStarted().component?.className)
        assertTrue(loading.isFinishing)
    }

    /** As AddAccountFlyout starts the workflow the user picked (its code as workflow id, filter tag "add-account"). */
    private fun subscribe(user: Int): Activity {
        shadowOf(Looper.getMainLooper()).idle()
        SignIn.signIn(StubServers.shared.users[user])
        shadowOf(app).clearNextStartedActivities()
        // Starts the workflow with showAccountList false and the filter tag "add-account", with
        // "banking" and the subscription code as its first two arguments.
        return start(Onboarding.createSubscriptionIntent(app, "banking", "savings_subscription", showAccountList = false, filterTag = "add-account"))
    }

    @Test
    fun subscriptionRunsForTheBankCustomerToActivation() {
        subscribe(0)
        val stage = SignIn.nextStarted()
        assertEquals(SBSOnboardingBasicInfoActivity::class.java.name, stage.component?.className)
        assertEquals("basic_info", stage.getStringExtra("next_stage"))
        // Subscriptions are keyed by workflow code and customer id. The !! throws if starting the
        // subscription created no record for user 0's customer.
        val subscription = StubServers.shared.onboarding.subscriptions["savings_subscription/C-1001"]!!

        // its stage is submitted for the bank customer; the activation ends it
        fillBasicInfo(start(stage), StubServers.shared.users[0])
        val activation = start(SignIn.nextStarted())
        assertTrue(activation is SBSOnboardingActivationActivity)
        // The subscription is finished once its only stage is sent, before the activation screen
        // is tapped.
        assertEquals("finished", subscription.status)
        waitUntil { SignIn.shown(activation, "Done") != null }
        SignIn.clickText(activation, "Done")
        // "Done" ends the activation with RESULT_OK for the screen that started the subscription.
        assertEquals(Activity.RESULT_OK, shadowOf(activation).resultCode)
    }

    @Test
    fun subscriptionAwaitingReviewOpensTheOnboardingErrorScreen() {
        // A record seeded with the status "in_review" under user 1's key makes the start open the
        // error screen instead of the first stage.
        StubServers.shared.onboarding.subscriptions["savings_subscription/C-1002"] =
            OnboardingGateway.Customer("C-1002", "savings_subscription", StubServers.shared.users[1].id).apply { status = "in_review" }
        subscribe(1)
        val error = SignIn.nextStarted()
        assertEquals(SBSOnboardingErrorActivity::class.java.name, error.component?.className)
        val screen = start(error)
        // The error screen stays open, unlike the loading screen, which finishes after forwarding.
        assertTrue(!screen.isFinishing)
    }
}
