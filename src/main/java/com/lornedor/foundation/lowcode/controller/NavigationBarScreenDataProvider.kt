/*
 * Adds to the navigation provider the tab to show as selected, while tab taps still go to the
 * action passed to the parent.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO

/** Navigation tab bar screen data provider */
class NavigationBarScreenDataProvider(tabBarAction: (SBSNavigationElementDTO) -> Unit,
                                      selectedTabDto: SBSNavigationElementDTO?) : NavigationScreenDataProvider(tabBarAction) {
    val selectedTab: SBSNavigationElementDTO? = selectedTabDto
}
