/*
 * Turns a place's list of typed address components into one field per address part. For each part
 * it takes the first component whose types list contains that part's type.
 */
package com.lornedor.foundation.data.network.entity.address

/**
 * The parts of a place's address, each the long name of the component of that type (the country
 * code is the country's short name).
 */
data class GooglePlaceAddressComponents(
    val premise: String? = null,
    val streetNumber: String? = null,
    val route: String? = null,
    val subLocality: String? = null,
    val locality: String? = null,
    val administrativeAreaLevel1: String? = null,
    val administrativeAreaLevel2: String? = null,
    val administrativeAreaLevel3: String? = null,
    val postalCode: String? = null,
    val country: String? = null,
    val countryCode: String? = null
) {
    companion object {
        /**
         * An empty list gives an object whose fields are all null.
         */
        fun from(components: List<GooglePlace.Component>): GooglePlaceAddressComponents {
            // Each lookup scans the whole list, so when two components share a type the earlier
            // one wins. A component with null types never matches.
            fun long(type: String) = components.firstOrNull { it.types?.contains(type) == true }?.longName
            fun short(type: String) = components.firstOrNull { it.types?.contains(type) == true }?.shortName
            // subLocality falls back to sublocality_level_1 when no component is tagged plain
            // sublocality. country and countryCode come from the same component, as its long and
            // short name.
            return GooglePlaceAddressComponents(
                premise = long("premise"),
                streetNumber = long("street_number"),
                route = long("route"),
                subLocality = long("sublocality") ?: long("sublocality_level_1"),
                locality = long("locality"),
                administrativeAreaLevel1 = long("administrative_area_level_1"),
                administrativeAreaLevel2 = long("administrative_area_level_2"),
                administrativeAreaLevel3 = long("administrative_area_level_3"),
                postalCode = long("postal_code"),
                country = long("country"),
                countryCode = short("country")
            )
        }
    }
}
