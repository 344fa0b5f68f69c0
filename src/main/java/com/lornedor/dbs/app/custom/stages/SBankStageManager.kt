/*
 * Hook that the onboarding flow asks for an Intent for an external stage, keyed on the config's
 * "tag". Only "custom-override-stage" is handled. It opens SBankCustomStageExmpActivity and passes
 * the full config as a JSON string under "external_data". Any other tag, or a missing one, returns
 * null.
 */
package com.lornedor.dbs.app.custom.stages

import android.content.Context
import android.content.Intent
import com.lornedor.onboarding.controllers.SBSExternalStageManager
import org.json.JSONObject

class SBankStageManager : SBSExternalStageManager {
    override fun createExternalStageIntent(context: Context, config: JSONObject): Intent? {
        return  when (config.optString("tag") ) {
            "custom-override-stage" -> {
                Intent(context, SBankCustomStageExmpActivity::class.java).apply {
                    // The key must match what SBankCustomStageExmpActivity reads in onCreate.
                    putExtra("external_data", config.toString())
                }
            } else -> {
               null
            }
        }

    }

    companion object
}
