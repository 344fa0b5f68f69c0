/*
 * Displays a server-described share screen and shares a link through the system chooser.
 * `onViewCreated` sets up back navigation, attaches the `screenData` observer, and starts the load
 * with blur turned on. Each non-null emission rebuilds the header, the content list and any bottom
 * elements through `SBSFoundationViewModelFactory`, and then turns the blur off. The `send` method
 * is handed to `ShareAppDataProvider` as a callback, and it shares a string only when that string
 * looks like a web URL.
 */
package com.lornedor.foundation.shareapp.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View

import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ShareAppDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.shareapp.viewmodel.ShareAppViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ShareAppFragment : MainFragment() {

    private val viewModel by viewModel<ShareAppViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBackButtonEnabled()
        initObserver()
        // The observer is attached before the load is triggered.
        loadScreen()
    }

    private fun initObserver() {
        // The observer is tied to the view lifecycle, so updates stop once the view is destroyed.
        // Null values are skipped, which leaves the blur on.
        viewModel.screenData.observe(viewLifecycleOwner) { screenData ->
            screenData?.let {
                createUI(it)
            }
        }
    }

    private fun createUI(screenData: SBSScreenViewDTO) {
        // `send` is passed as a function reference, so whatever the provider triggers ends up in
        // this fragment's share logic.
        val dataProvider = ShareAppDataProvider(::send, null)
        val context = requireContext()
        val packageName = LowCodeController.PACKAGE.FOUNDATION
        val viewModelFactory = SBSFoundationViewModelFactory(context, dataProvider, packageName)


        // The header is set up only when the base fragment supplies a header view.
        header?.let {
            HeaderModel(
                packageName,
                it,
                requireContext(),
                screenData.header
            ).setup()
            configureHeaderNavigation()
        }

        val contents = screenData.contents
        // Clearing first keeps a second emission from adding the views again.
        listContainer?.removeAllViews()
        viewModelFactory.createViews(contents).forEach {
            // Image views are tagged with an index instead of their type name
            if (it.tag == "image_view") {
                it.tag = 1
            }
            addToListContainer(it)
            // A medium spacer follows every content view, including the last one.
            addToListContainer(context.createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM))
        }

        // The bottom area is cleared and filled only when bottom elements are present. Otherwise
        // the existing content view is left as it is.
        screenData.bottomElements?.let { views ->
            contentView?.removeAllViews()
            contentView?.apply {
                // Zeroes the start and end padding but keeps the current top and bottom padding.
                setPaddingRelative(0, paddingTop, 0, paddingBottom)
            }
            viewModelFactory.createViews(views).forEach {
                addToContentView(it)
            }
        }

        setBlurEnabled(false)
    }
    private fun loadScreen() {
        setBlurEnabled(true)
        viewModel.loadScreenContent()
    }

    private fun send(uri: String) {
        // Strings that do not match `Patterns.WEB_URL` are dropped without any feedback.
        if (Patterns.WEB_URL.matcher(uri).matches()) {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, uri)
            }
            // The chooser has no title because null is passed for it.
            val shareIntent = Intent.createChooser(intent, null)
            try {
                startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                SBSLogger.instance.logException("ShareAppFragment", throwable = e)
            }
        }
    }
}
