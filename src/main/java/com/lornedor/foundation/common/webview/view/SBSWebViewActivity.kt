package com.lornedor.foundation.common.webview.view

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.webview.controller.SBSWebScreenDataProvider
import com.lornedor.foundation.common.webview.viewmodel.WebviewViewModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import java.io.Serializable

/**
 * Class that shows a generic webview
 *
 */
class SBSWebViewActivity : MainActivity() {

    companion object {
        /** Key to pass web data from activity to be launched from the intent */
        private const val WEB_DATA_KEY = "web_data"

        /**
         * Callers put SBSWebViewData under this key so that renderScreen can read it back.
         */
        fun getWebDataKey(): String {
            return WEB_DATA_KEY
        }
    }


    /**
     * With viewModels() the view model survives configuration changes, so the screen is refetched
     * but the instance is kept.
     */
    private val viewModel: WebviewViewModel by viewModels()

    /**
     * Entry point for activity processing on onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initialize()
    }

    /**
     * Initialize function. Shows the loader, observes the screen data and requests it.
     */
    private fun initialize() {

        // The loader stays visible until the first screen emission reaches the observer, which
        // hides it.
        setLoadingVisible(true)
        observeScreenData()
        viewModel.fetchScreen()

    }

    /**
     * Observer for screen data. Called when the screenData is populated.
     */
    private fun observeScreenData() {
        viewModel.screen.observe(this) {
            setLoadingVisible(false)
            renderScreen(it)
        }
    }

    /**
     * Reads the web data from the intent, populates the header,
     * and passes the actual screen contents to the [SBSFoundationViewModelFactory] for view rendering.
     *
     * @param screenDTO The screen data to be rendered
     */
    private fun renderScreen(screenDTO: SBSScreenViewDTO) {

        // The extra is read with a safe cast, so a missing or differently typed extra gives null
        // and nothing below is rendered.
        val webData = intent.getSerializableExtra(WEB_DATA_KEY) as? SBSWebViewData

        webData?.let {
            // Passing onButtonClick lets actions raised by the provider route through this
            // activity.
            val screenDataProvider =  SBSWebScreenDataProvider(it.source,it.headerTitleKey,::onButtonClick,it.url,it.header)
            val factory = SBSFoundationViewModelFactory(this, screenDataProvider, LowCodeController.PACKAGE.FOUNDATION)

            // Bind the header if the screen has a header view
            header?.let { headerContainer ->
                HeaderModel(it.source, headerContainer,this, screenDTO.header, screenDataProvider).applyToHeader()
                setupHeader()
            }

            // Get original contents, reset padding, and add them
            val contents = screenDTO.contents

            // Containers are cleared before views are added, so each new screen emission replaces
            // the previous views instead of appending to them.
            blurContainer?.removeAllViews()
            setContentPadding()
            factory.createViews(contents).forEach { view ->
                addToContent(view)
            }

            // Add the bottom elements, if any
            screenDTO.bottomElements?.let {
                bottomLayout?.removeAllViews()
                factory.createViews(it).forEach { view ->
                    addBottomView(view)
                }
            }

        }}

    /**
     * Generic method to route an action. Can be used when the webview needs to launch another feature
     */
    private fun onButtonClick(action: String) {

        // getIntent may return null for an action it cannot route; in that case nothing is
        // started.
        FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(this, action)?.let { intent ->
            startActivity(intent)
        }

    }

    /**
     * SBSWebViewData class used to pass the web data, catching the intent from the web activity.
     */
    @SuppressLint("ParcelCreator")
    data class SBSWebViewData (
        val source:LowCodeController.PACKAGE,
        val headerTitleKey : String,
        val url: String? = "",
        val header: HashMap<String,String>? = null
    ) : Serializable
}
