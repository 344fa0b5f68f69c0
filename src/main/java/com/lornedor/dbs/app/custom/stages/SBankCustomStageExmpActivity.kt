/*
 * Sample onboarding stage screen, launched by SBankStageManager with the whole stage config as a
 * JSON string in the "external_data" extra. The success button finishes the stage through
 * Onboarding.finishWithResult with a made-up value for every custom field. The failure button
 * finishes it with no data. The same config decides whether the toolbar back button shows and
 * whether system back is honoured, both through isWorkflowFirstScreen.
 */
package com.lornedor.dbs.app.custom.stages

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.anbesabank.anbesaplus.R
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.applyEdgeToEdgeHeader
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.controllers.SBSExternalStageManager
import org.json.JSONObject

class SBankCustomStageExmpActivity : MainActivity() {
    private var externalData: String? = null

    /**
     * Reads externalData only when called, at button-click time, so onCreate must have stored it
     * first. With no extra it returns an empty object. If the extra lacks a "custom_fields" array,
     * getJSONArray throws.
     */
    private fun buildCustomFields(): JSONObject {
        return JSONObject().apply {
            externalData?.let { data ->
                val rawJson = JSONObject(data)
                val customFields = rawJson.getJSONArray("custom_fields")

                for (i in 0 until customFields.length()) {
                    val field = customFields.getJSONObject(i)
                    val identifier = field.optString("identifier")
                    val type = field.optString("type")

                    // The placeholder is picked by field type and is always a string, even for
                    // boolean and number types. For example, {"identifier":"age","type":"integer"}
                    // yields "age":"100", and an unknown type yields "test".
                    val value = when (type) {
                        "check_box_boolean" -> "1"
                        "date" -> "2024-01-01"
                        "datetime" -> "2024-01-01"
                        "float" -> "100.10"
                        "integer" -> "100"
                        else -> "test"
                    }

                    // A repeated identifier overwrites the earlier entry, so only the last field
                    // with that identifier survives.
                    put(identifier, value)
                }
            }
        }
    }

    /**
     * Starts false, so system back is ignored unless the config marks this as the workflow's first
     * screen.
     */
    private var isWorkflowFirstScreen = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.statusBarColor)
        setContentView(R.layout.exmp_custom_stage)
        externalData = intent.getStringExtra("external_data")


        findViewById<View>(R.id.toolbar).applyEdgeToEdgeHeader()

        findViewById<Button>(R.id.btn).setOnClickListener {
            Onboarding.finishWithResult(
                this,
                SBSExternalStageManager.ResultType.PROCESSING_SUCCESS,
                buildCustomFields()
            )
        }
        findViewById<Button>(R.id.btn_error).setOnClickListener {
            Onboarding.finishWithResult(
                this,
                SBSExternalStageManager.ResultType.PROCESSING_FAILED,
                null
            )
        }

        findViewById<ImageView>(R.id.backButton).apply {
            setOnClickListener {
                finish()
            }
            // Subscription flows return early, leaving the flag false and the back button visible,
            // so system back stays disabled for them.
            externalData?.let { data ->
                val stageJson = JSONObject(data)
                if (stageJson.optString("processType") == "subscription") return@let
                isWorkflowFirstScreen = stageJson.optBoolean("isWorkflowFirstScreen")
                // INVISIBLE keeps the button's space in the toolbar layout while hiding it.
                visibility = if (isWorkflowFirstScreen) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    // System back is only honoured on the first screen of the workflow
    override fun onBackPressed() {
        // Swallowing the event keeps the stage open; the user must use one of the buttons or the
        // toolbar back.
        if (!isWorkflowFirstScreen) return
        super.onBackPressed()
    }
}
