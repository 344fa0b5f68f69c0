package com.lornedor.onboarding.lowcode

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

/**
 * Deep copy of a list of SBSDesignElementDTO objects.
 * @return A new list with deeply copied SBSDesignElementDTO objects
 */
fun MutableList<SBSDesignElementDTO>.copyDtoList(): MutableList<SBSDesignElementDTO> {
    // The Gson round trip makes the new list share no objects with the original. Fields Gson
    // skips, such as transient ones, are not carried over.
    val gson = Gson()
    val json = gson.toJson(this)
    val listType = object : TypeToken<List<SBSDesignElementDTO>>() {}.type
    return gson.fromJson(json, listType)
}

/**
 * Get the attribute value.
 * @return The attribute value, or an empty string if not found
 */
fun SBSDesignElementDTO.getAttribute(): String {
    // Gson's asJsonObject throws if props holds something other than a JSON object.
    val propsObj = this.props?.asJsonObject
    propsObj?.let {
        if (it.has("attribute")) {
            return it.get("attribute")?.asString ?: ""
        }
    }
    return ""
}

/**
 * Get the action value.
 * @return The action value, or an empty string if not found
 */
fun SBSDesignElementDTO.getAction(): String {
    val propsObj = this.props?.asJsonObject
    propsObj?.let {
        if (it.has("action")) {
            return it.get("action")?.asString ?: ""
        }
    }
    return ""
}

/**
 * Check if the field is optional.
 * @return True if the field is optional, false otherwise
 */
fun SBSDesignElementDTO.isOptional(): Boolean {
    val propsObj = this.props?.asJsonObject
    propsObj?.let {
        if (it.has("optional")) {
            return it.get("optional")?.asBoolean ?: false
        }
    }
    // With no props or no "optional" key, a field counts as optional. Only an explicit value makes
    // it required.
    return true
}

/**
 * Set the attribute value.
 * @param attribute The attribute value to set
 */
fun SBSDesignElementDTO.setAttribute(attribute: String) {
    val propsObj = this.props?.asJsonObject
    propsObj?.let {
        // Only replaces an existing "attribute" key; if the key is absent, or props is null,
        // nothing changes.
        if (it.has("attribute")) {
            it.addProperty("attribute", attribute)
        }
    }
}

/**
 * Set the action value.
 * @param action The action value to set
 */
fun SBSDesignElementDTO.setAction(action: String) {
    val propsObj = this.props?.asJsonObject
    propsObj?.let {
        if (it.has("action")) {
            it.addProperty("action", action)
        }
    }
}

/**
 * Set the optional value.
 * @param isOptional The optional value to set
 */
fun SBSDesignElementDTO.setOptional(isOptional: Boolean) {
    val propsObj = this.props?.asJsonObject
    propsObj?.let {
        // Unlike the other setters, this adds the key even when it is absent. Null props still
        // leaves nothing set.
        it.addProperty("optional", isOptional)
    }
}
