package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData

interface LabelMapScreenDataProvider {
    /**
     * Each label key maps to its text, or to LiveData when the text can change after binding.
     */
    fun getLabels(): Map<*, *>?
    fun getDataProvider(): ObjectDataProvider
}
