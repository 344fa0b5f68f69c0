package com.lornedor.foundation.common.utils.ui

import android.content.Context

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.uicomponents.view.extensions.getAppVersion

object EnvAppInfoUtils  {

    fun getEnvInfo(context : Context): String {
        // Puts the environment name and the app version on two lines.
        return "Env: ${SBSFoundation.instance.server.environment.name} \n ${context.getAppVersion()}"
    }
}
