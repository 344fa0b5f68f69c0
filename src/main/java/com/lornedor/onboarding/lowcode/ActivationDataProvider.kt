package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import org.json.JSONObject

internal class ActivationDataProvider(private val context: Context, _stageName: String, private val mapValues: Map<String, Any?>):
    LabelMapScreenDataProvider, ViewModelFactory.ScreenDataProvider {

    /**
     * Created once, so additional data set later survives repeated reads of dataProvider.
     */
    private val objectDataProvider: ObjectDataProvider = ActivationObjectDataProvider(context)

    override val dataProvider: ObjectDataProvider
        get() = objectDataProvider

    override val labels: Map<String, Any?>?
        get() = mapValues

    /**
     * The cast always succeeds, because objectDataProvider is always built as
     * ActivationObjectDataProvider.
     */
    fun updateAdditionalData(additionalData: JSONObject) {
        (dataProvider as? ActivationObjectDataProvider)?.setAdditionalData(additionalData)
    }
}
