package com.lornedor.foundation.common.configuration.changeenvironment.viewmodel

import android.content.Intent

import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.changeenvironment.EnvironmentList
import com.lornedor.foundation.common.configuration.changeenvironment.NamespaceConfiguration
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences
import com.lornedor.foundation.landingpage.view.LandingPageActivity

import kotlin.system.exitProcess

class ChangeEnvironmentViewModel : ViewModel() {
    private val logTag = ChangeEnvironmentViewModel::class.java.name

    /**
     * Private function for restarting the application.
     * @param landingActivity reference to the LandingPage Activity.
     */
    private fun restartApp(landingActivity: LandingPageActivity) {
        val packageManager = landingActivity.packageManager
        val intent = packageManager.getLaunchIntentForPackage(landingActivity.packageName)
        if (intent != null) {
            // Clears the existing task so the launcher activity starts as the new root rather than
            // on top of the old stack.
            val mainIntent = Intent.makeRestartActivityTask(intent.component)
            landingActivity.startActivity(mainIntent)
            landingActivity.finish()
            // Ending the process discards in-memory state, so the next launch rebuilds
            // configuration from the saved environment.
            exitProcess(0)
        } else {
            // The new environment is already saved but the app keeps running on the old one until
            // restarted manually.
            SBSLogger.error(logTag, "Unable to restart application, as the launcher intent is not found.")
        }
    }

    /**
     * Saves the user's environment selection and restarts the app.
     *
     * It saves the given [newEnvironment] to encrypted shared preferences under the key "newEnvironment"
     * as a JSON string and then restarts the app.
     *
     * @param landingActivity The activity on which to restart the app
     * @param newEnvironment The environment selected by the user
     */
    fun saveEnvironment(landingActivity: LandingPageActivity,
                        newEnvironment: EnvironmentList.Environment) {

        EncryptSharedPreferences.getEncryptedPreferences(landingActivity).edit().apply {
            putString("newEnvironment", Gson().toJson(newEnvironment))
            // commit() writes synchronously; the process is killed right after in restartApp, so a
            // deferred write could be lost before the new environment is read.
            commit()
        }

        restartApp(landingActivity)
    }

    /**
     * Retrieves the environment list resolved from the namespace configuration.
     *
     * The first entry matching the current environment is marked as the selected one.
     *
     * @param landingActivity The activity used to resolve the environment list
     *
     * @return The environment list with the currently selected environment, or null if none is available
     */
    fun loadEnvironmentList(landingActivity: LandingPageActivity): EnvironmentList? {
        val currentEnvironment = ApplicationConfiguration.instance.environment?.name
        var targetEnvironment: EnvironmentList.Environment? = null

        val environments = com.lornedor.foundation.common.configuration.changeenvironment.NamespaceConfiguration.getNamespaces()?.resolveEnvironments(landingActivity)

        environments?.let {
            // Only the first match is kept; later duplicates are ignored.
            for (environment in it.environments) {
                if (currentEnvironment == environment.apiBaseUrl) {
                    targetEnvironment = environment
                    break
                }
            }

            // Set to null when nothing matches, replacing any earlier selection.
            it.selectedEnvironment = targetEnvironment

            return it
        }

        return null
    }
}
