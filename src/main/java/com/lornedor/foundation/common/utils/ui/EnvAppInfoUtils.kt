/*
 * Builds a two-line label from the configured environment name and the app version name; a null
 * environment prints as "null".
 */
package com.lornedor.foundation.common.utils.ui

import android.content.Context

import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.update.AppVersion

object EnvAppInfoUtils  {

    fun getEnvInfo(context : Context): String {
        return "Env: ${ApplicationConfiguration.getInstance().environment?.name} \n ${AppVersion(context).versionName}"
    }
}
