package com.lornedor.foundation.common.utils.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class StringOrObjectDeserializer : JsonDeserializer<String> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): String? {
        // A null element yields null instead of a string.
        if (json == null || json.isJsonNull) return null

        // These elements are returned as their JSON text. All others are read as a string.
        return if (json.isJsonObject || json.isJsonArray)
            json.toString()
        else
            json.asString
    }

}
