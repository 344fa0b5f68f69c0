/*
 * Marker interface that adds nothing beyond the inherited screen-change callback.
 */
package com.lornedor.onboarding.ui.common

interface IBottomActionListener : IMultiScreenDataProvider {

}
