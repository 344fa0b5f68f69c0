/*
 * Shows a low-code screen named by a reference string that is kept in the fragment arguments.
 * onViewCreated starts observing the view model, and each onResume clears the list and asks the
 * view model to load again, with blur shown while it loads. When a non-null screen arrives, blur
 * is turned off and bindScreen fills the header and the list. Because loading starts on every
 * resume, coming back to the fragment always fetches the screen again.
 */
package com.lornedor.banking.application.banking.emptyscreen

import android.os.Bundle
import android.view.View
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListContainer
import org.koin.androidx.viewmodel.ext.android.viewModel

class EmptyScreenFragment() : MainFragment() {

    /** The reference is kept in the arguments, so the fragment re-created by the system loads the same screen. */
    constructor(reference: String) : this() {
        arguments = Bundle().apply { putString("reference", reference) }
    }

    /**
     * requireArguments throws when no arguments were set; a missing key gives an empty string.
     */
    private val reference: String get() = requireArguments().getString("reference").orEmpty()

    private val viewModel : EmptyScreenViewModel by viewModel()

    private fun bindScreen(screenDTO: SBSScreenViewDTO) {
        val dataProvider = EmptyScreenDataProvider()
        // Without a context no factory is made, so the list stays empty.
        val viewFactory = context?.let {
            BankingViewModelFactory(it, dataProvider)
        }
        header?.let {
            HeaderModel(
                LowCodeController.PACKAGE.BANKING,
                it,
                context,
                screenDTO.header).applyToHeader()
            configureHeaderNavigation()
        }
        val items = screenDTO.contents
        listContainer?.removeAllViews()
        viewFactory?.createViews(items)?.forEach {
            // A medium spacer is inserted before each RowLargeListContainer, keeping large rows
            // apart from the item above.
            if(it is RowLargeListContainer) context?.let { ctx -> addToListContainer(ctx.createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM)) }
            addToListContainer(it) }
    }

    private fun observeScreen() {
        // Tied to the view lifecycle, so observation stops with the view; on a new view, LiveData
        // delivers its last value again.
        viewModel.screenLiveData.observe(viewLifecycleOwner) {
            if (it != null) {

                setBlurEnabled(false)
                bindScreen(it)
            }
        }
    }

    /**
     * Old rows are removed first, so stale content is not visible while the new load runs under
     * blur.
     */
    private fun reloadScreen() {
        listContainer?.removeAllViews()
        requestContent()
    }

    private fun requestContent() {
        setBlurEnabled(true)
        viewModel.loadScreenContent(reference)
    }
    override fun onResume() {
        super.onResume()
        reloadScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeScreen()
    }
}
