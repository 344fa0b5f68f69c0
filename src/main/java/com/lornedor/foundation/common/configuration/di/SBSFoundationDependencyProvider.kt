/*
 * Fetches the token, session and app-session controllers from Koin's global context through
 * top-level functions. Each call reads the lazy's value at once, so Koin must already be started
 * with these types declared.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.controller.TokenController

import org.koin.java.KoinJavaComponent

/**
 * The Lazy is discarded after being read.
 */
fun provideTokenController(): TokenController =
    KoinJavaComponent.inject<TokenController>(TokenController::class.java).value

fun provideSessionController(): SessionController =
    KoinJavaComponent.inject<SessionController>(SessionController::class.java).value

fun provideAppSessionController(): AppSessionController =
    KoinJavaComponent.inject<AppSessionController>(AppSessionController::class.java).value
