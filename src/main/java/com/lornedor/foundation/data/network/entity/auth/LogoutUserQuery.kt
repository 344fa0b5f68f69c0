/*
 * Pairs the access token and refresh token sent for a logout.
 */
package com.lornedor.foundation.data.network.entity.auth

class LogoutUserQuery(val token: String,
                      val refreshToken: String)
