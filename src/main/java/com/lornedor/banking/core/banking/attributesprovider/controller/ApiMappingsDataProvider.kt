package com.lornedor.banking.core.banking.attributesprovider.controller

import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

/**
 * Mappings are untyped (List<*>), so callers must check element types before using them.
 */
interface ApiMappingsDataProvider : ObjectDataProvider {
    /**
     * @return true if the api mapping is enabled, false otherwise.
     */
    fun isEnabled(): Boolean

    /**
     * @return the data key of the api mappings.
     */
    fun getDataKey(): String?

    /**
     * @return the api mappings.
     */
    fun getMappings(): List<*>
}
