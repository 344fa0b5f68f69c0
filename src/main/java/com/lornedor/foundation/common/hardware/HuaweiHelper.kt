/*
 * Reports a Huawei device when either the manufacturer or the brand contains huawei, ignoring
 * case.
 */
package com.lornedor.foundation.common.hardware

import android.os.Build
import java.util.Locale

fun isHuawei(): Boolean {
    val manufacturer = Build.MANUFACTURER
    val brand = Build.BRAND
    return (manufacturer.lowercase(Locale.ROOT).contains("huawei") || brand.lowercase(Locale.ROOT)
        .contains("huawei"))
}
