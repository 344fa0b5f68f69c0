package com.lornedor.foundation.data.network.entity.address

import com.google.gson.annotations.SerializedName

/**
 * A place with its address components as the details service lists them.
 */
data class GooglePlace(
    @SerializedName("place_id")
    val placeId: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("formatted_address")
    val formattedAddress: String? = null,
    @SerializedName("address_components")
    val components: List<Component>? = null
) {
    /**
     * One address part, tagged with the types it stands for ("locality", "postal_code", ...).
     */
    data class Component(
        @SerializedName("long_name")
        val longName: String? = null,
        @SerializedName("short_name")
        val shortName: String? = null,
        @SerializedName("types")
        val types: List<String>? = null
    )

    /**
     * The components by the address fields the address form fills.
     */
    val addressComponents: GooglePlaceAddressComponents
        get() = GooglePlaceAddressComponents.from(components.orEmpty())
}
