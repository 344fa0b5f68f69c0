/*
 * Holds a token reply parsed by Gson: access and refresh tokens, their lifetimes and an optional
 * ID token.
 */
package com.lornedor.foundation.data.network.entity.auth

import com.google.gson.annotations.SerializedName

/**
 * The field: target puts each annotation on the backing field, where Gson reads the snake_case
 * key.
 */
class BearerToken(@field:SerializedName("access_token") val accessToken: String,
                   @field:SerializedName("expires_in") val expiresIn: Int,
                   @field:SerializedName("refresh_expires_in") private val refreshExpiresIn: Int,
                   @field:SerializedName("refresh_token") val refreshToken: String,
                   @field:SerializedName("id_token") val idToken: String?)
