/*
 * Pairs a uuid with a locale string as one request's parameters.
 */
package com.lornedor.foundation.data.network.entity.auth

class PostLoginLocaleRequestParameters(val uuid: String,
                                       val locale: String)
