package com.lornedor.foundation.data.network.entity.auth

/**
 * The tokens an access-token request returns.
 */
typealias AccessTokenDTO = BearerToken
