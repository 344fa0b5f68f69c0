/*
 * Turns payment attributes into low-code SBSMapping objects. Each mapping holds a label
 * translation, an API field and a country-flag action value built by getCountryFlag.
 */
package com.lornedor.banking.core.banking.attributesprovider.mapper

import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.foundation.common.entity.CountriesFactory
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.KeyValue
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.ValueType

object AttributesMapper {

    fun getCountryFlag(attribute: Attributes): String {
        if (attribute.type == "country") {
            // A name longer than two characters is looked up by name and replaced with that
            // country's code. A shorter name is used as given, so "DE" gives "flag_DE".
            if (attribute.name?.length ?: 0 > 2) {
                return "flag_" + CountriesFactory.getCountryByName(attribute.name).code
            } else {
                return "flag_" + attribute.name
            }
        }
        // Any type other than country gives an empty action value.
        return ""
    }

    fun createMapping(
        attribute: Attributes,
        type: String?,
        formattedText: String = ""
    ): SBSMapping {
        val translatableString: String? = attribute.label
        val placeHolder = formattedText
        val apiMapping: String? = attribute.apiKey
        val values = ArrayList<KeyValue>()
        // Entries keep this order: translation, API field, then action. The first two are skipped
        // when label or apiKey is null, but the action is always appended.
        translatableString?.let {
            values.add(
                KeyValue(
                    type = ValueType.TRANSLATION,
                    value = translatableString,
                    formattedText = placeHolder
                )
            )
        }
        apiMapping?.let { values.add(KeyValue(type = ValueType.API_FIELD, value = apiMapping)) }
        values.add(KeyValue(type = ValueType.ACTION, value = getCountryFlag(attribute)))
        return SBSMapping(type, values)
    }

}
