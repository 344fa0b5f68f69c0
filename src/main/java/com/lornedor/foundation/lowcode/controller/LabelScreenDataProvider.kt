package com.lornedor.foundation.lowcode.controller

interface LabelScreenDataProvider {
    fun getLabelText(): String
    fun getObjectDataProvider(): ObjectDataProvider
    /**
     * The subtitle is optional; the label text and the object provider are required.
     */
    fun getLabelSubtitle(): String? = null
}
