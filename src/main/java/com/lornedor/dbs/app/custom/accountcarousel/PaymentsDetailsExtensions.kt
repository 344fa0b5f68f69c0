package com.lornedor.dbs.app.custom.accountcarousel

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse

/**
 * The payment's attributes, as the banking confirmation screen reads them: the included objects of
 * type "attributes", each carrying as default value what the payment data holds under its api key.
 * Attributes the data has no value for keep their own default.
 */
fun PaymentsDetailsResponse.toAttributesList(): ArrayList<Any> {
    val attributes = arrayListOf<Any>()
    included.filter { it.type == "attributes" }.forEach { includedObject ->
        includedObject.attributes?.let { attribute ->
            val value = data?.attributes?.get(attribute.apiKey)?.toString()
            attributes.add(if (value != null) attribute.copy(defaultValue = value) else attribute)
        }
    }
    return attributes
}
