/*
 * Declares the suspending auth operations that the use cases delegate to: a locale update, a
 * logout and three token requests that each take an AccessTokenQuery. Every result is typed Any,
 * so callers must check the actual type themselves.
 */
package com.lornedor.foundation.auth.domain.interfaces.repositories

import com.lornedor.foundation.data.network.entity.auth.AccessTokenQuery
import com.lornedor.foundation.data.network.entity.auth.LogoutUserQuery
import com.lornedor.foundation.data.network.entity.auth.PostLoginLocaleRequestParameters

interface SBSFoundationAuthRepository {

    suspend fun updatePostLoginLocale(token: String, requestParameters: PostLoginLocaleRequestParameters): Any

    suspend fun logoutUser(query: LogoutUserQuery): Any

    suspend fun getClientToken(query: AccessTokenQuery): Any

    suspend fun exchangeToken(query: AccessTokenQuery): Any

    suspend fun refreshToken(query: AccessTokenQuery): Any
}
