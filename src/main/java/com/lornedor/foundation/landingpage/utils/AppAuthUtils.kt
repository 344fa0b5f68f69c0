package com.lornedor.foundation.landingpage.utils

import android.content.Context
import net.openid.appauth.AuthorizationService

/**
 * A simple util class to share an AuthorizationService instance.
 */
class AppAuthUtils(context: Context){

    /**
     * Built from the given context; being var, it can be replaced later.
     */
    var authorizationService: AuthorizationService = AuthorizationService(context)

}
