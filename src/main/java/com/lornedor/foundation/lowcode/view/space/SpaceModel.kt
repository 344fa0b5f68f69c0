/*
 * Turns a space design element into a view: the element's props JSON is parsed with Gson when the
 * model is built. createView then maps the parsed size style name to a space size and hands
 * construction to createSpace.
 */
package com.lornedor.foundation.lowcode.view.space

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.SpaceProps
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace

open class SpaceModel(
    private val elementDto: SBSDesignElementDTO,
    private val context: Context,
    @Suppress("unused") private val screenData: ViewModelFactory.ScreenDataProvider?,
) : SBSDesignElementModel {

    /**
     * Parsed once at construction, so malformed props JSON makes Gson throw when the model is
     * created, not when the view is built.
     */
    private var spaceProps: SpaceProps = Gson().fromJson(elementDto.props, SpaceProps::class.java)

    override fun createView(): View {
        return createSpace(
            context = context,
            spaceSize = SBSFoundationViewModelFactory.SBSSpaceSize.fromStyleName(spaceProps.size),
        )
    }
}
