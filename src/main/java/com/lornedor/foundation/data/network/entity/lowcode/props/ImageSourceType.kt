/*
 * Maps the image source type strings used in JSON onto enum constants.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

enum class ImageSourceType(val value: String) {
    LOCAL("local"),
    API("api");

    companion object {
        /**
         * Matching is exact: "api" gives API, while "API" or null gives null.
         */
        fun fromValue(value: String?): ImageSourceType? {
            ImageSourceType.values().forEach {
                if (it.value == value) {
                    return it
                }
            }
            return null
        }
    }
}
