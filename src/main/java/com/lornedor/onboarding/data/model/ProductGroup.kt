/*
 * Holds one product group read by Gson, each property filled from the snake_case JSON key in its
 * annotation, with its linked products as a nested list.
 */
package com.lornedor.onboarding.data.model

import com.google.gson.annotations.SerializedName

data class ProductGroup(
    @SerializedName("code")
    val code : String,

    @SerializedName("description")
    val description : String,

    @SerializedName("image_url")
    val imageUrl : String,

    @SerializedName("label")
    val label : String,

    @SerializedName("linked_products")
    val linkedProducts : List<LinkedProduct>,

    @SerializedName("translation_key")
    private val translationKey : String,
)
