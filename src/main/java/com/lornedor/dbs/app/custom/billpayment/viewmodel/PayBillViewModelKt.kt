package com.lornedor.dbs.app.custom.billpayment.viewmodel

import org.json.JSONObject

/**
 * False for a missing key, a JSON null, or a whitespace-only string.
 */
fun JSONObject.hasNonBlankString(key: String): Boolean =
    has(key) && !isNull(key) && optString(key).isNotBlank()
