package com.lornedor.foundation.lowcode.controller

import com.lornedor.components.atoms.SBSTabLayout
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Both methods are abstract, so every implementer must supply the tabs and decide whether a
 * listener exists.
 */
interface TabsDataProvider : ViewModelFactory.ScreenDataProvider {

	/**
	 * List of the tabs.
	 */
	fun getTabs(): List<SBSTabLayout.SBSTab>

	/**
	 * Additional optional action when tab is selected.
	 * It is given the selected tab
	 */
	fun getTabSelectionListener(): ActionCallback?
}
