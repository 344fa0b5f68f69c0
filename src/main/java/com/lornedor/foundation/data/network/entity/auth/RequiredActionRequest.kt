/*
 * Bundles a required action's path, action name, lifespan and redirect URL; equality compares all
 * four.
 */
package com.lornedor.foundation.data.network.entity.auth

data class RequiredActionRequest(val path: String,
                                 val action: String,
                                 val lifeSpan: Int,
                                 val redirectUrl: String)
