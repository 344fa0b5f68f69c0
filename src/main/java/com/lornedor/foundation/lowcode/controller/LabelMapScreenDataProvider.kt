package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData

interface LabelMapScreenDataProvider {
    /**
     * Each label key maps to LiveData, so its text can change after binding.
     */
    fun getLabels(): Map<String, LiveData<String>>
    fun getDataProvider(): ObjectDataProvider
}
