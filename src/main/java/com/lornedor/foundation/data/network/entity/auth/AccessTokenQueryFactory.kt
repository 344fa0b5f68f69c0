/*
 * Builds AccessTokenQuery objects for three grant types, each setting only the fields its grant
 * uses and leaving the rest null.
 */
package com.lornedor.foundation.data.network.entity.auth

object AccessTokenQueryFactory {
    
    fun clientCredentialsQuery(): AccessTokenQuery {
        return AccessTokenQuery("client_credentials")
    }
    
    fun tokenExchangeQuery(subjectIssuer: String,
                            subjectToken: String): AccessTokenQuery =
        AccessTokenQuery("urn:ietf:params:oauth:grant-type:token-exchange",
                subjectIssuer = subjectIssuer,
                subjectToken = subjectToken)
    
    /**
     * customerId may be null, and then the query simply carries no customer, like the other unset
     * fields.
     */
    fun refreshTokenQuery(refreshToken: String,
                           customerId: String?): AccessTokenQuery =
        AccessTokenQuery("refresh_token",
                customerId = customerId,
                refreshToken = refreshToken)
}
