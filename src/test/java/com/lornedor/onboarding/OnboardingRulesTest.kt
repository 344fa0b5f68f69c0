/*
 * Pins onboarding rules that need no server round trip. It covers which workflow codes count as
 * existing-customer types and need an eligibility check, and how a stage name maps to the intent
 * of its screen, with the stage counts as extras. It also covers how the launch screen branches
 * when the user says they are already a customer, and how Gson-parsed stage data and product
 * characteristics turn into maps and display text. Each test builds its input inline, as JSON
 * strings or as the launch intent that ApplicationConfiguration holds.
 */
package com.lornedor.onboarding

import android.os.Looper
import com.google.gson.Gson
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.onboarding.data.model.OnboardingCustomerStageData
import com.lornedor.onboarding.data.model.OnboardingProductCharacteristicDTO
import com.lornedor.onboarding.data.model.OnboardingProcessType
import com.lornedor.onboarding.router.OnboardingNextStageIntent
import com.lornedor.onboarding.ui.basicinfo.SBSOnboardingBasicInfoActivity
import com.lornedor.onboarding.ui.custom.SBSOnboardingUserCustomInfoActivity
import com.lornedor.onboarding.ui.customerexistence.SBSOnboardingExistenceCustomerAccountTypeActivity
import com.lornedor.onboarding.ui.existingcustomerinfo.SBSOnboardingExistingCustomerInfoActivity
import com.lornedor.stubs.session.SignIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the onboarding jobs rest on: process types, the stage-to-screen lookup, the existing-customer branch. */
@RunWith(RobolectricTestRunner::class)
class OnboardingRulesTest {

    @Test
    fun processTypes() {
        // Codes with "existing" before or after the customer kind both count. A plain code and
        // null do not, so null input gives false instead of throwing.
        assertTrue(OnboardingProcessType.isExistingCustomerType("retail_existing_customer"))
        assertTrue(OnboardingProcessType.isExistingCustomerType("existing_business_customer"))
        assertFalse(OnboardingProcessType.isExistingCustomerType("onboarding"))
        assertFalse(OnboardingProcessType.isExistingCustomerType(null))
        // An existing-customer code needs the eligibility check; "kyc_review" does not.
        assertTrue(OnboardingProcessType.isEligibilityCheckRequired("retail_existing_customer"))
        assertFalse(OnboardingProcessType.isEligibilityCheckRequired("kyc_review"))
    }

    @Test
    fun stageLookupByName() {
        val context = RuntimeEnvironment.getApplication()
        // meta lists one completed stage and a pending_stages object with the keys "0" and "1".
        // Its two entries give the pending count 2, and the single completed stage gives 1.
        val meta = JSONObject("""{"completed_stages":["basic_info"],"pending_stages":{"0":"address","1":"custom_tax"}}""")
        // A known stage name yields a non-null intent; the last assertion shows that an unknown
        // name yields null.
        val basic = OnboardingNextStageIntent.createIntent(context, "basic_info", meta, JSONObject())!!
        assertEquals(SBSOnboardingBasicInfoActivity::class.java.name, basic.component?.className)
        assertEquals(1, basic.getIntExtra("completed_stages_count", -1))
        assertEquals(2, basic.getIntExtra("pending_stages_count", -1))
        // any stage holding "custom" opens the custom screen with its own name, but not the existing-customer stage
        val custom = OnboardingNextStageIntent.createIntent(context, "custom_tax", null, null)!!
        assertEquals(SBSOnboardingUserCustomInfoActivity::class.java.name, custom.component?.className)
        assertEquals("custom_tax", custom.getStringExtra("next_stage"))
        assertEquals(SBSOnboardingExistingCustomerInfoActivity::class.java.name,
            OnboardingNextStageIntent.createIntent(context, "existing_customer_info", null, null)!!.component?.className)
        // An unknown stage gives null instead of throwing, so every caller must handle a missing
        // screen.
        assertNull(OnboardingNextStageIntent.createIntent(context, "no_such_stage", null, null))
    }

    @Test
    fun existingCustomerChoosesTheAccountType() {
        val app = RuntimeEnvironment.getApplication()
        // Idling before and after building lets the application's startup work and the screen's
        // posted work run. The launch intent is read with !!, so it must be set by then.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(Class.forName(ApplicationConfiguration.getInstance().launchIntent!!.component!!.className)
            .asSubclass(android.app.Activity::class.java), ApplicationConfiguration.getInstance().launchIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Each tap is followed by an idle so the next label is on screen before it is clicked.
        for (text in listOf("Yes", "Continue")) {
            SignIn.clickText(activity, text) // once shown: the screen is built once its JSON is read
            shadowOf(Looper.getMainLooper()).idle()
        }
        // nextStartedActivity takes the intent the branch started. The workflow code
        // "retail_existing_customer" travels under its own extra key, and the asking screen
        // finishes itself.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SBSOnboardingExistenceCustomerAccountTypeActivity::class.java.name, next.component?.className)
        assertEquals("retail_existing_customer", next.getStringExtra("unique_workflow_code_existing_retail_customer"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun customerDataWithAUsTinAndNoReasonMaps() {
        // us_resident arrives as the string "true". The single US entry's TIN is exposed in the
        // map under "tin_number" even though the JSON gives no reason field.
        val data = Gson().fromJson("""{"us_resident":"true","tax_resident_countries":[{"country":"US","tin_number":"123456789"}]}""",
            OnboardingCustomerStageData::class.java)
        assertEquals("123456789", data.toMap()["tin_number"])
    }

    @Test
    fun liabilityCustomFieldTakesItsLiabilitysSuffix() {
        // The custom field points at liability id "9", a string, while the liabilities carry
        // numeric ids. It matches the second liability, at index 1, and the key it gets is
        // suffixed with that index ("_1"), not with the id.
        val data = Gson().fromJson("""{"liabilities":[{"id":7,"amount":"100"},{"id":9,"amount":"200"}],
            "custom_fields":{"lender_custom_field":[{"liability_id":"9","value":"City Bank"}]}}""",
            OnboardingCustomerStageData::class.java)
        val second = (data.toMap()["liabilities"] as List<*>)[1] as JSONObject
        assertEquals("City Bank", second.optString("lender_custom_field_1"))
    }

    @Test
    fun productCharacteristicOfPlainValues() {
        // The two selected values are joined with ", " into the field value "Visa, Mastercard".
        val dto = Gson().fromJson("""{"field_name":"card_types","value_selected":["Visa","Mastercard"],"show_to_user":true}""",
            OnboardingProductCharacteristicDTO::class.java)
        assertEquals("Visa, Mastercard", dto.toProductCharacteristic().fieldValue)
    }
}
