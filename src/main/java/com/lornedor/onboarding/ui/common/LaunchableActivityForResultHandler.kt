/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package com.lornedor.onboarding.ui.common

interface LaunchableActivityForResultHandler {
}
