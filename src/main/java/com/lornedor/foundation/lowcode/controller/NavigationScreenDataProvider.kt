package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

/** Navigation bar screen data provider */
open class NavigationScreenDataProvider(val action: (String) -> Unit) : ViewModelFactory.ScreenDataProvider
