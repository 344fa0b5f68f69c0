/*
 * Shows a loans screen built from a server-supplied screen description. Each resume or
 * swipe-to-refresh clears the list, enables blur and asks LoansViewModel to load. The
 * screenContent it delivers drives createUI, which builds the FAB, the header and the widget list
 * through a LoansDataProvider and a BankingViewModelFactory. The provider's event flow is
 * collected into lastWidgetEvent, which the scroll listener reads to decide FAB visibility. Any
 * Resource arriving on screenEvent finishes the activity.
 */
package com.lornedor.banking.application.banking.loans.view.listing

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.loans.entities.LoanStaleConfig
import com.lornedor.banking.application.banking.loans.viewmodel.listing.LoansViewModel
import com.lornedor.banking.core.banking.loans.controller.LoansDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSFabElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListContainer
import com.lornedor.foundation.lowcode.widget.FlowEventProvider
import com.lornedor.foundation.lowcode.widget.WidgetEvent
import com.lornedor.foundation.lowcode.widget.WidgetFooterView
import com.lornedor.foundation.view.MainNestedScrollView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoansFragment : MainFragment() {
    /**
     * Resolved lazily through Koin on first access; getViewModel always returns this same
     * instance.
     */
    private val viewModelLazy: LoansViewModel by viewModel<LoansViewModel>()

    /** Stored event flow provider of the current screen */
    private var flowProvider: FlowEventProvider<*>? = null

    /** Collector job of the current event flow provider */
    private var eventsJob: Job? = null

    /** Last widget event for scroll behavior */
    private var lastWidgetEvent: WidgetEvent? = null

    override fun onResume() {
        super.onResume()
        // Content is fetched here rather than in onViewCreated, so every return to the screen,
        // including the first, triggers a full reload.
        reloadScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wraps bottomLayout in a SwipeRefreshLayout once per created view, before any content
        // arrives from the observers.
        wrapWithSwipeRefresh()
        observeViewModel()
    }

    override fun refreshContent() {
        super.refreshContent()
        // Only pull-to-refresh clears the LoanStaleConfig stale state; plain resume reloads skip
        // it.
        LoanStaleConfig.clearStale()
        reloadScreen()
    }

    /**
     * Attach scroll listener to the scroll view
     */
    private fun attachScrollListener() {
        // setOnScrollChangeListener replaces the previous listener, so repeated createUI calls do
        // not stack listeners.
        scrollView?.setOnScrollChangeListener { v, _, scrollY: Int, _, oldScrollY: Int ->
            val event = lastWidgetEvent
            // The FAB is toggled only when the last recorded event is a full-screen
            // ListSizeChanged with size of at least 13. With size 12 the FAB is left as it is,
            // whatever the scroll position; with size 13 it hides at scrollY 0 and shows
            // otherwise.
            if (event != null && (event as? WidgetEvent.ListSizeChanged)?.let {
                    it.type == WidgetFooterView.FooterViewType.FOR_FULL_SCREEN
                            && it.size >= 13
                } == true) {
                // Toggle the button depending on whether the view is scrolled to the top
                if (scrollY == 0) fab?.hide() else fab?.show()
            }
        }
    }

    /**
     * This is how the UI created according to the response from API (LowCode)
     * Like Header, Interaction , body etc
     */
    private
    fun createUI(screenDTO: SBSScreenViewDTO) {
        // Set up FlowEventProvider to observe widget events
        val eventProvider = LoansDataProvider(
            action = { (it as? String)?.let(::executeActions) },
            errorCallback = { error, viewType ->
                if (viewType == WidgetFooterView.FooterViewType.FOR_FULL_SCREEN) {
                    (context as? MainActivity)?.handleErrorStatus(
                        status = Resource.STATUS.ERROR,
                        exception = error,
                        packageName = LowCodeController.PACKAGE.BANKING
                    )
                    (context as? MainActivity)?.finish()
                    true
                } else {
                    true
                }
            },
            progressCallback = { start, viewType ->
                if (viewType == WidgetFooterView.FooterViewType.FOR_FULL_SCREEN) {
                    // Blur follows the provider's progress only for full-screen footers; within
                    // this fragment, this is the only place blur can be switched off after
                    // refreshData.
                    setBlurEnabled(start)
                    true
                } else {
                    true
                }
            }
        )
        
        // Each createUI call launches a collector in lifecycleScope; the earlier collector is
        // cancelled.
        observeEvents(eventProvider.getEventProvider())
        
        // Create the banking view model factory with eventProvider
        val bankingViewModelFactory = context?.let { BankingViewModelFactory(it, eventProvider) }
        // Code for 'FAB' UI
        screenDTO.fab?.let { fabDTO ->
            setupFab(fabDTO, View.OnClickListener {
                onFabClicked(fabDTO, it)
            })
        }
        // Code for 'HEADER'
        header?.let {
            HeaderModel(LowCodeController.PACKAGE.BANKING, it, context, screenDTO.header).bind()
            configureHeaderNavigation()
        }

        // The factory is null when context is null, and in that case no widgets are added below.
        val viewList = screenDTO.contents
        
        // Clearing before adding keeps a second delivery of screenContent from duplicating
        // widgets.
        listContainer?.removeAllViews()
        bankingViewModelFactory?.createViews(viewList)?.let { widgetList ->
            widgetList.forEach { view ->
                if (view is RowLargeListContainer) {
                    // Every RowLargeListContainer gets a MEDIUM space inserted directly before it.
                    context?.let {
                        addToListContainer(
                            childView = it.createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM)
                        )
                    }
                }
                addToListContainer(view)
            }
        }
        
        // Update padding for scroll view
        scrollView?.let { 
            // Forces the top padding to 0 while keeping the left, right and bottom padding.
            it.setPadding(it.paddingLeft, 0, it.paddingRight, it.paddingBottom)
        }
        
        // Attach scroll listener for FAB behavior
        attachScrollListener()
    }

    /**
     * Handle various actions from low code API
     */
    private
    fun executeActions(action: String) {
        when {
            // Both contact-us action names open the same flyout. Every other action goes through
            // RoutingActionIntent.getIntent, and a null intent is dropped without feedback.
            action == RoutingActionIntent.ACTION.CONTACT_US_SCREEN.actionName ||
                    action == FoundationRoutingActionIntent.FoundationActions.ALERT_CONTACT_US.actionName -> {
                lifecycleScope.launch {
                    context?.let {
                        ContactUsFlyout.showFlyout(it, parentFragmentManager)
                    }
                }
            }
            
            else -> {
                context?.let {
                    val actionIntent = RoutingActionIntent.getIntent(
                        context = it,
                        action = action
                    )
                    actionIntent?.let { intent ->
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Observe the screen data from the LowCode
     */
    private fun observeViewModel() {
        // Null content is skipped. Binding to viewLifecycleOwner drops this observer together with
        // the view.
        getViewModel().screenContent.observe(viewLifecycleOwner) { screenDTO ->
            screenDTO?.let {
                createUI(screenDTO = it)
            }
        }
        // A non-Resource event returns early. Any Resource event finishes the activity, even when
        // its error is not an SBSFoundationException and so is not handled first.
        getViewModel().screenEvent.observe(viewLifecycleOwner) { event ->
            val error = event as? Resource<*> ?: return@observe
            (error.error as? SBSFoundationException)?.let {
                handleError(it, LowCodeController.PACKAGE.BANKING, error.status)
            }
            activity?.finish()
        }
    }
    
    private fun reloadScreen() {
        // Old widgets are removed before the load starts, so stale rows are not shown under the
        // blur.
        listContainer?.removeAllViews()
        refreshData()
    }
    
    private fun refreshData() {
        // Blur marks the loading state while the view model fetches the screen.
        setBlurEnabled(true)
        getViewModel().loadScreenContent()
    }

    /**
     * FAB click event
     */
    private fun onFabClicked(dto: SBSFabElementDTO, view: View?) {
        // Only the SCROLL_TO_TOP action does anything; the clicked view is not used.
        if (dto.action == RoutingActionIntent.ACTION.SCROLL_TO_TOP.actionName) {
            lifecycleScope.launch {
                (scrollView as? MainNestedScrollView)?.smoothScrollTo(0, 0)
            }
        }
    }

    /**
     * Observe widget events from flow provider
     */
    private fun observeEvents(flow: FlowEventProvider<*>) {
        flowProvider = flow
        // The previous collector is cancelled first, so only the newest provider's events update
        // lastWidgetEvent.
        eventsJob?.cancel()
        eventsJob = lifecycleScope.launch {
            flow.events.collect { event ->
                if (event is WidgetEvent.ListSizeChanged) {
                    // Only ListSizeChanged events are kept; the scroll listener reads this value
                    // on each scroll change.
                    lastWidgetEvent = event
                }
            }
        }
    }
    
    private fun wrapWithSwipeRefresh() {
        // If there is no bottomLayout, or its parent is not a ViewGroup, the layout is left
        // unwrapped and swipe-to-refresh is unavailable.
        val bottom = bottomLayout ?: return
        val parentGlobal = bottom.parent as? ViewGroup ?: return
        // The bottomLayout's index and layoutParams are reused, so the swipe layout takes its
        // exact slot in the parent.
        val index = parentGlobal.indexOfChild(bottom)
        parentGlobal.removeViewAt(index)
        val swipe = SwipeRefreshLayout(requireContext()).apply {
            layoutParams = bottom.layoutParams
            setDistanceToTriggerSync(800)
            addView(bottom)
            setOnRefreshListener {
                // The spinner is dismissed at once; progress is shown through the blur that
                // refreshContent enables via reloadScreen.
                isRefreshing = false
                refreshContent()
            }
        }
        parentGlobal.addView(swipe, index)
    }

    private fun getViewModel():LoansViewModel = viewModelLazy
}
