package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/** Navigation bar screen data provider */
open class NavigationScreenDataProvider(val action: (SBSNavigationElementDTO) -> Unit) : ViewModelFactory.ScreenDataProvider
