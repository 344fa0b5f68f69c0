/*
 * Single callback notified with a screen name when the screen changes.
 */
package com.lornedor.onboarding.ui.common

interface IMultiScreenDataProvider {

    fun onScreenChanged(screenName: String)

}
