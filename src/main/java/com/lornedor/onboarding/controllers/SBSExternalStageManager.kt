/*
 * Builds an optional Intent for an external stage from a JSON config, with an enum naming
 * processing success or failure.
 */
package com.lornedor.onboarding.controllers

import android.content.Context
import android.content.Intent
import org.json.JSONObject

interface SBSExternalStageManager {

    enum class ResultType { PROCESSING_SUCCESS, PROCESSING_FAILED }

    fun createExternalStageIntent(
        context: Context,
        config: JSONObject
    ): Intent?
}
