/*
 * Serves an error screen's map: the title is the error identifier, and each key is looked up in
 * errorData, where a missing key, null value or null map gives an empty string.
 */
package com.lornedor.foundation.lowcode.controller

class SBSMappingTypeDataProvider(packageType: LowCodeController.PACKAGE, private var errorIdentifier: String?, private val errorData: Map<String, String?>?): DataProvider(packageType),
    FullScreenMapDataProvider,
    ObjectDataProvider {

    private var packageType3 = packageType

    override fun getMapTitle(): String? = errorIdentifier

    override fun getValue(key: String): String = errorData?.get(key) ?: return ""
}
