/*
 * Resolves text keys for an activation screen. Three keys are read from the JSON set through
 * setAdditionalData, and the string values found there are then translated as keys. Every other
 * key is translated directly.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper.getLocalizedText
import org.json.JSONObject

internal class ActivationObjectDataProvider(private val context: Context) : ObjectDataProvider {
    private var additionalData: JSONObject? = null

    // Keys whose text depends on the additional data are built here; any other key is translated as is.
    override fun getValue(key: String): String? {
        return when(key) {
            "onboarding_click_done" -> buildDoneSubtitle()
            "workflow_completion_title" -> buildCompletionTitle()
            "workflow_completion_subtitle" -> buildCompletionSubtitle()
            else -> getLocalizedText(key)
        }
    }

    private fun buildDoneSubtitle(): String? {
        // A missing field or missing data gives an empty key, because optString and orEmpty both
        // fall back to an empty string.
        return getLocalizedText(additionalData?.optString("onboarding_workflow_done_subtitle").orEmpty())
    }

    private fun buildCompletionSubtitle(): String? {

        // Passes the subtitle key with two arguments: the translated digital access code, and the
        // translated "continue" or "done", chosen by next_action_required. A missing or false flag
        // picks "done".
        return getLocalizedText(
            additionalData?.optString("workflow_completion_subtitle").orEmpty(),
            getLocalizedText(Onboarding.digitalAccessCode.orEmpty()),
            if(additionalData?.optBoolean("next_action_required") == true) {
                getLocalizedText("continue")
            } else getLocalizedText("done"))
    }

    private fun buildCompletionTitle(): String? {
        return getLocalizedText(additionalData?.optString("workflow_completion_title").orEmpty())
    }

    fun setAdditionalData(addtionalData: JSONObject) {
        this.additionalData = addtionalData
    }
}
