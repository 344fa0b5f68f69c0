/*
 * Starts the global Koin container with the Android Context, optional debug logging and one module
 * holding the foundation definitions.
 */
package com.lornedor.foundation.common.configuration.di

import android.content.Context
import com.lornedor.foundation.common.utils.SBSLogger
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.GlobalContext
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.dsl.module

class SBSFoundationModule(
    val context: Context,
) {

    /**
     * Initialize dependencies
     */
    fun initDependencies() {
        // startKoin throws if a global Koin app is already running, so an existing one is stopped
        // first, and calling initDependencies again therefore discards previously created
        // instances.
        if (GlobalContext.getOrNull() != null) {
            GlobalContext.stopKoin()
        }
        GlobalContext.startKoin {
            if (SBSLogger.instance.isDebugEnabled()) androidLogger(Level.DEBUG)
            // The definitions call androidContext() to get this Context.
            androidContext(context)
            modules(getModule())
        }
    }

    /**
     * Every foundation definition, as SBSFoundationModuleDefinition lists them.
     */
    private fun getModule(): Module {
        return module {
            SBSFoundationModuleDefinition(this)
        }
    }
}
