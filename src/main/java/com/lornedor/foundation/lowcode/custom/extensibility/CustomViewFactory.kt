/*
 * Extension point for custom views: a factory names the view types it builds and turns a design
 * element DTO into a View for the given screen data, or returns null.
 */
package com.lornedor.foundation.lowcode.custom.extensibility

import android.content.Context
import android.view.View
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.view.ViewModelFactory

interface CustomViewFactory {
	fun getViewTypes(): Array<String>

	fun createView(
		dto: SBSDesignElementDTO,
		screenDataProvider: ViewModelFactory.ScreenDataProvider,
		context: Context,
	): View?
}

/**
 * The view types the factory builds, read as a property.
 */
val CustomViewFactory.viewTypes: Array<String>
	get() = getViewTypes()
