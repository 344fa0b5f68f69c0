/*
 * Carries a single Int, defaultWelcomeBackground. It has no equals override, so instances compare
 * by identity.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration

class DefaultImageConfig(
    val defaultWelcomeBackground: Int
)
