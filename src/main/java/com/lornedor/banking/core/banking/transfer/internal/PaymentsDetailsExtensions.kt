/*
 * Extensions that pull attribute values out of a payment details response. getIncludedAttributes
 * walks the included items and decides, for each attribute, whether its value sits directly in the
 * response data attributes or among the custom fields. getCustomFields extracts those custom
 * fields from the raw map.
 */
package com.lornedor.banking.core.banking.transfer.internal

import com.google.gson.internal.LinkedTreeMap
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.CustomField
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponseData

internal object PaymentsDetailsExtensions {

    fun PaymentsDetailsResponseData.getCustomFields(): List<CustomField>? {
        // Each list element must be a Gson LinkedTreeMap with a string name and a string value,
        // and elements that fail this are dropped. A missing or non-list custom_fields gives null
        // rather than an empty list.
        return (attributes?.get("custom_fields") as? List<*>)?.map { customField ->
            val linkedTreeMap =
                    customField as? LinkedTreeMap<*, *>
            val name = linkedTreeMap?.get("name") as? String
            val value = linkedTreeMap?.get("value") as? String
            if (name != null && value != null) CustomField(name, value) else null
        }?.filterNotNull()
    }

    fun PaymentsDetailsResponse.getIncludedAttributes(): ArrayList<Attributes> {
        return ArrayList<Attributes>().also { list ->
            this.included.forEach { included ->
                if (included.type == "attributes") {
                    included.attributes?.let { attr ->
                        // Standard attributes are read from the response data, others from its custom fields
                        val value = if (attr.isStandardCategory()) {
                            this.data?.attributes?.get(attr.apiKey)
                        } else {
                            this.data?.let { data ->
                                data.getCustomFields()?.find {
                                    it.name == attr.apiKey
                                }?.value
                            }
                        }
                        // Only included items of type "attributes" with non-null attributes are
                        // added. Each is added as a copy whose defaultValue is the found value's
                        // string form, or null when no value is found.
                        list.add(
                                attr.copy(defaultValue = value?.toString())
                        )
                    }
                }
            }
        }
    }
}
