/*
 * Shows a paged inbox of secure messages, built from a low-code screen definition. Each resume
 * resets the view model's paging and requests the first range. The messages observer then branches
 * on whether a screen is loaded yet: before one exists, it loads the info panel and waits for the
 * screen, which createScreen turns into views through a MessageInboxDataProvider; after that, each
 * later page goes to the existing provider. The provider calls back for row taps, load-more
 * requests and bottom-element actions, and error events are shown before the fragment is popped.
 */
package com.lornedor.foundation.message.ui

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.message.SendSecureMessage
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowinbox.RowInboxListItem
import com.lornedor.foundation.message.data.MessageInboxDataProvider
import com.lornedor.foundation.message.viewmodel.MessageInboxViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Fragment that display a list of messages from the user
 */
class MessageInboxFragment : MainFragment() {

    /**
     * Injected with Koin; it holds the paging state (cursor, more-elements flag) used by
     * requestMessages.
     */
    private val viewModel: MessageInboxViewModel by inject()
    /**
     * Mappings last passed by the provider's load-more callback; these are combined with the next
     * page in buildItems, and the field stays null until that callback first runs.
     */
    private var messages: List<SBSMapping>? = null
    /**
     * Assigned only in createScreen, so page results that arrive before a screen exists are
     * skipped by the safe calls.
     */
    private var dataProvider: MessageInboxDataProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    override fun setContentPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        // Only the vertical padding is passed on, which lets the list reach the horizontal edges.
        super.setContentPadding(null, null, bottomPadding, topPadding)
    }

    override fun onResume() {
        super.onResume()
        // Resetting first means every return to the fragment restarts paging from the first range,
        // not the last cursor.
        viewModel.reset()
        loadInitialData()
    }

    /******* CALLBACK ******/
    private val onRowItemTapped: (rowInboxItem: RowInboxListItem.RowInboxItem?) -> Unit = { rowInboxItem ->
        val customIdentifier = rowInboxItem?.customIdentifier
        val messageId = rowInboxItem?.identifier
        if (messageId != null) {
            val intent = Intent(context, MessageDetailActivity::class.java)
            // This extra is null unless the row's custom identifier is a SendSecureMessage.
            intent.putExtra("message_inbox_id", (customIdentifier as? SendSecureMessage)?.id)
            intent.putExtra("message_id", messageId)
            intent.putExtra("message_title", rowInboxItem?.startTitle)
            startActivity(intent)
        }
    }

    /**
     * Load-more callback: it keeps the mappings and asks for a non-initial page starting at the
     * view model's cursor.
     */
    private val onLoadNewData: (mappings: List<SBSMapping>) -> Unit = {
        messages = it
        requestMessages(false, viewModel.getCursor())
    }

    /**
     * Bottom elements route by action identifier, and nothing starts if no intent resolves.
     */
    private val onBottomViewClicked: (actionIdentifier: String) -> Unit = { actionIdentifier ->
        val intentAction = FoundationRoutingActionIntent(PACKAGE.FOUNDATION)
        intentAction.getIntent(requireActivity(), actionIdentifier)?.let {
            startActivity(it)
        }
    }

    private fun observeViewModel() {
        viewModel.getMessagesLiveData().observe(this) { data ->
            data?.let {
                // No screen yet means this is the first result, so the screen is built; otherwise
                // the data is treated as an extra page.
                if (viewModel.getScreenLiveData().value == null)
                    updateInfoPanel(data)
                else {
                    dataProvider?.buildItems(messages, data)?.let { items ->
                        dataProvider?.notifyListItemTapped(items)
                    }
                }
            }
        }
        val errorLiveData = baseViewModel.errorEvent()
        errorLiveData.observe(this) {
            showError(it as? SBSFoundationException)
        }
    }

    private fun showError(exception: SBSFoundationException?) {
        exception?.let {
            handleError(it, PACKAGE.FOUNDATION)
            // After the error is handled, the inbox itself is removed from the back stack.
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun observeScreen(mappings: List<*>?) {
        viewModel.getScreenLiveData().observe(this, { screen ->
            screen?.let { createScreen(it, mappings) }
        })
    }

    private fun updateInfoPanel(mappings: List<*>?) {
        observeScreen(mappings)
        // The flag is true when the first result is null or empty.
        viewModel.loadInfoPanel(requireContext(), mappings.isNullOrEmpty())
    }

    private fun loadInitialData() = viewModel.viewModelScope.launch(Dispatchers.Main) {
        // Blur is turned on only when the network is available, but the request below is made
        // either way.
        if (ensureNetworkAvailable(PACKAGE.FOUNDATION))
            setBlurEnabled(true)
        requestMessages(true, viewModel.buildRange())
    }

    private fun requestMessages(initialRequest: Boolean, range: String?) {
        // No request is sent once the view model reports no further elements.
        if (viewModel.getHasMoreElements())
            viewModel.loadMessages(
                this,
                initialRequest,
                baseViewModel.errorEvent(),
                requestedRange = range)
    }

    private fun createScreen(content: SBSScreenViewDTO?, mappings: List<*>?) {
        val provider = MessageInboxDataProvider(
            onRowItemTapped,
            onLoadNewData,
            mappings,
            null,
            onBottomViewClicked,
            null,
            viewModel.isLoadingExposed(),
            ContextCompat.getColor(requireContext(), R.color.fscreens_unread_indicator)
        )
        dataProvider = provider
        val viewFactory = SBSFoundationViewModelFactory(requireActivity(), provider, PACKAGE.FOUNDATION)
        header?.apply {
            HeaderModel(PACKAGE.FOUNDATION, this, requireActivity(), content?.header).applyToHeader()
            configureHeaderNavigation()
        }
        if (content != null && content.contents != null) {
            listContainer?.removeAllViews()
            viewFactory.createViews(content.contents)?.forEach { view ->
                if (view.tag == "rowInboxList")
                    // The list view is re-tagged with the integer 1 before it is added.
                    view.tag = 1
                addToListContainer(view)
            }
        }
        content?.bottomElements?.let { bottomElements ->
            contentView?.removeAllViews()
            // Each bottom element is followed by a spacer view.
            viewFactory.createViews(bottomElements).forEach { bottomView ->
                addToContentView(bottomView)
                addToContentView(requireActivity().createSpace())
            }
        }
        // Blur is cleared once the screen's views are in place.
        setBlurEnabled(false)
    }
}
