/*
 * Checks that the onboarding stage manager turns a stage config into an intent only for the
 * custom-override-stage tag, and that the custom stage activity it opens hands its fields back.
 * The manager is available only after onboarding is set up, which the test polls for. It then
 * builds the stage, checks that back does nothing, presses the button and reads the result.
 */
package com.lornedor.dbs.app.custom.stages

import android.app.Activity
import android.widget.Button
import com.anbesabank.anbesaplus.R
import com.lornedor.onboarding.Onboarding
import com.lornedor.stubs.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's onboarding stage manager opens its custom stage, which returns the stage's fields to onboarding. */
@RunWith(RobolectricTestRunner::class)
class SBankStageManagerTest {

    @Test
    fun customStageReturnsItsFields() {
        val app = RuntimeEnvironment.getApplication()
        // The three custom fields cover string, integer and check-box types; isWorkflowFirstScreen
        // false is what keeps back on the stage.
        val config = JSONObject("""{"tag":"custom-override-stage","isWorkflowFirstScreen":false,
            "custom_fields":[{"identifier":"employer","type":"string"},{"identifier":"income","type":"integer"},{"identifier":"pep","type":"check_box_boolean"}]}""")
        waitUntil { Onboarding.stageManager != null } // onboarding is set up once the remote config answers
        val manager = Onboarding.stageManager!!
        // Any other tag yields no intent, leaving the stage to onboarding itself.
        assertNull(manager.createExternalStageIntent(app, JSONObject("""{"tag":"other-stage"}""")))

        val stage = Robolectric.buildActivity(SBankCustomStageExmpActivity::class.java,
            manager.createExternalStageIntent(app, config)).setup().get()
        stage.onBackPressed() // not the workflow's first screen: back stays on the stage
        assertTrue(!stage.isFinishing)
        stage.findViewById<Button>(R.id.btn).performClick()

        // One button press both finishes the stage and sets RESULT_OK.
        assertTrue(stage.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(stage).resultCode)
        // The fields come back as a JSON string under "data", keyed by each field's identifier.
        val data = JSONObject(shadowOf(stage).resultIntent.getStringExtra("data")!!)
        assertEquals("test", data.getString("employer"))
        assertEquals("100", data.getString("income"))
        // The check-box value comes back as the string "1", and the integer comes back as "100",
        // not as numbers.
        assertEquals("1", data.getString("pep"))
    }
}
