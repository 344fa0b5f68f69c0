package com.lornedor.foundation.lowcode.view.textfield

import androidx.lifecycle.LiveData

/**
 * Both members default to null, so implementers override only the attributes they maintain.
 */
interface TextFieldDataProvider {

    /**
     * Observe an attribute's value changes.
     *
     * @return the LiveData to observe, or null if the attribute is not maintained by provider
     */
    fun observeAttribute(attribute: String): LiveData<*>? = null

    fun getAttributeFlag(attribute: String): Boolean? = null


}
