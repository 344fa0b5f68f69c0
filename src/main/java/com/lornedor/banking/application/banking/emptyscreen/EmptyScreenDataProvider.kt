/*
 * Empty-screen data provider, adding nothing to ScreenDataProvider's own members.
 */
package com.lornedor.banking.application.banking.emptyscreen

import com.lornedor.foundation.lowcode.view.ViewModelFactory

class EmptyScreenDataProvider : ViewModelFactory.ScreenDataProvider
