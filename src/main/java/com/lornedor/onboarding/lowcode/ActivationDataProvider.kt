/*
 * Provides labels and object data for an activation screen. Labels come from the map given at
 * construction. Text lookups go to an ActivationObjectDataProvider created here, which
 * updateAdditionalData fills with JSON.
 */
package com.lornedor.onboarding.lowcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import android.content.Context
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import org.json.JSONObject

internal class ActivationDataProvider(private val context: Context, _stageName: String, private val mapValues: Map<String, Any?>):
    LabelMapScreenDataProvider, ViewModelFactory.ScreenDataProvider {

    private val objectDataProvider: ObjectDataProvider = ActivationObjectDataProvider(context)

    override fun getDataProvider(): ObjectDataProvider = objectDataProvider

    /**
     * Each label shows its value's text.
     */
    override fun getLabels(): Map<String, LiveData<String>> =
        mapValues.mapValues { MutableLiveData(it.value?.toString().orEmpty()) }

    /**
     * The cast always matches because the field is created as that type; new data replaces the old
     * and affects only later lookups.
     */
    fun updateAdditionalData(additionalData: JSONObject) {
        (objectDataProvider as? ActivationObjectDataProvider)?.setAdditionalData(additionalData)
    }
}
