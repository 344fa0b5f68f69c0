/*
 * Builds the user's term deposit list from a low-code screen description that the view model
 * loads, rendering header, FAB and list widgets into containers supplied by MainFragment.
 * onViewCreated wraps the bottom layout for pull-to-refresh, while onResume and swipe refreshes
 * both run initUI, which clears and rebuilds the screen inside the load callback. Each build
 * creates a TermDepositListDataProvider that sends widget actions to action, turns full-screen
 * errors into an error status and finishes the activity, and drives the blur from full-screen
 * loading changes. Its event flow fills listSizeEvent, which the scroll listener reads to show or
 * hide the FAB.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositViewModel
import com.lornedor.banking.core.banking.product.termdeposit.controller.TermDepositListDataProvider
import com.lornedor.banking.core.banking.product.termdeposit.entities.TermDepositStaleConfig
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.widget.FlowEventProvider
import com.lornedor.foundation.lowcode.widget.WidgetEvent
import com.lornedor.foundation.lowcode.widget.WidgetFooterView
import com.lornedor.foundation.view.MainNestedScrollView
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

/**
 * Contiene listado de depósitos a plazo del usuario.
 * Se actualiza mediante el gesto de deslizar o al volver de otra pantalla
 */
class TermDepositListFragment : MainFragment() {
    private val viewModelLazy by viewModel<TermDepositViewModel>()
    /**
     * Resolved through Koin; refreshContent clears its stale state before the screen is rebuilt.
     */
    private val staleConfigLazy by KoinJavaComponent.inject<TermDepositStaleConfig>(TermDepositStaleConfig::class.java)
    /**
     * Stays null until the first ListSizeChanged arrives, and while null, onScrollChanged changes
     * nothing.
     */
    private var listSizeEvent: WidgetEvent? = null
    /**
     * Replaced by the provider created in each initUI build.
     */
    private var flowProvider: FlowEventProvider<*>? = null
    private val staleConfig: TermDepositStaleConfig
        get() = staleConfigLazy

    private val viewModel: TermDepositViewModel
        get() = viewModelLazy

    /**
     * Reached from onSwipeRefresh: stale state is cleared first, then blur covers the screen until
     * the reload callback turns it off.
     */
    override fun refreshContent() {
        super.refreshContent()
        staleConfig.clearStale()
        setBlurEnabled(true)
        initUI()
    }

    /**
     * Observa los eventos del [FlowEventProvider] y guarda el último
     * [WidgetEvent.ListSizeChanged], que [onScrollChanged] usa para decidir
     * si mostrar u ocultar el FAB.
     */
    private fun observeEvents(flow: FlowEventProvider<*>) {
        flowProvider = flow
        // The collector runs in lifecycleScope, so it ends with the fragment's lifecycle.
        lifecycleScope.launch {
            flow.events.collect { event ->
                when (event) {
                    is WidgetEvent.ListSizeChanged -> listSizeEvent = event
                    else -> {}
                }
            }
        }
    }

    /**
     * Registra el listener de scroll que muestra u oculta el FAB según
     * si el usuario está al tope del scroll.
     */
    private fun setupScrollListener() {
        scrollView?.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            onScrollChanged(scrollY)
        }
    }

    private fun onScrollChanged(scrollY: Int) {
        val event = listSizeEvent
        // Only a full-screen list-size event can move the FAB; other footer types leave it as it
        // is.
        if (event !is WidgetEvent.ListSizeChanged ||
            event.type != WidgetFooterView.FooterViewType.FOR_FULL_SCREEN
        ) return
        // Example: with size 13, scrollY 0 hides the FAB and scrollY 40 shows it; with size 12
        // nothing changes.
        if (event.size >= 13) {
            if (scrollY == 0) fab?.hide() else fab?.show()
        }
    }

    /** Lógica pura del refresh: desactiva la animación y recarga el contenido. */
    private fun onSwipeRefresh(swipeRefreshLayout: SwipeRefreshLayout) {
        // The spinner stops at once; the reload shows progress through the blur instead.
        swipeRefreshLayout.isRefreshing = false
        refreshContent()
    }

    private fun initUI() {
        setBlurEnabled(true)
        // Without clearing, each resume or refresh would append a second copy of every widget.
        listContainer?.removeAllViews()

        // screenDTO may be null, so header, FAB and contents are each checked on their own.
        viewModel.loadScreenContentDTO(
            requireContext(),
            R.raw.term_deposit_list,
            "term_deposit_list"
        ) { screenDTO ->
            setBlurEnabled(false)
            // The action callback forwards only String payloads to action; other payload types are
            // dropped.
            val dataProvider =
                TermDepositListDataProvider(
                    { (it as? String)?.let(::action) },
                    { exception, eventType ->
                        if (eventType == WidgetFooterView.FooterViewType.FOR_FULL_SCREEN) {
                            (context as? MainActivity)?.handleErrorStatus(
                                Resource.STATUS.ERROR,
                                exception,
                                LowCodeController.PACKAGE.BANKING
                            )
                            (context as? MainActivity)?.finish()
                        }
                        // Returns true for every footer type, including those this callback
                        // ignores.
                        true
                    },
                    { isLoading, eventType ->
                        if (eventType == WidgetFooterView.FooterViewType.FOR_FULL_SCREEN) {
                            // Only full-screen loading toggles the blur; loading in other footer
                            // types leaves it unchanged.
                            setBlurEnabled(isLoading)
                        }
                        true
                    }
                )

            observeEvents(dataProvider.getEventProvider())

            val factory = BankingViewModelFactory(requireContext(), dataProvider)

            // Header de la pantalla
            header?.apply {
                (activity as? AppCompatActivity)?.setSupportActionBar(this)
                // The toolbar becomes the action bar in every case, but rendering and back
                // navigation need header data.
                screenDTO?.header?.let { headerData ->
                    HeaderModel(LowCodeController.PACKAGE.BANKING, this, context, headerData).render()
                    setNavigationIconByString("outline_arrow_back_24")
                    setNavigationOnClickListener {
                        (activity as? AppCompatActivity)?.onBackPressedDispatcher?.onBackPressed()
                    }
                }
            }

            // Botón flotante para volver al inicio de la lista
            screenDTO?.fab?.let { fabData ->
                setupFab(fabData) {
                    // Any other FAB action does nothing when clicked.
                    if (fabData.action == RoutingActionIntent.ACTION.SCROLL_TO_TOP.actionName) {
                        lifecycleScope.launch {
                            (scrollView as? MainNestedScrollView)?.smoothScrollTo(0, 0)
                        }
                    }
                }
            }

            // Contenido de la lista
            screenDTO?.contents?.let { contents ->
                val components = factory.createViews(contents)
                // A spacer follows every component, the last one included, so n components add 2n
                // views.
                for (component in components) {
                    addToListContainer(component)
                    addToListContainer(requireContext().createSpace())
                }
            }

            scrollView?.let {
                // Sets top padding to zero and keeps the other three sides.
                it.setPadding(
                    it.paddingLeft,
                    0,
                    it.paddingRight,
                    it.paddingBottom
                )
            }

            // Registered after the content is built; each rebuild sets a new listener in place of
            // the old one.
            setupScrollListener()
        }
    }

    /**
     * Envuelve el bottom_layout en un SwipeRefreshLayout para habilitar
     * el gesto de pull-to-refresh.
     * Se llama desde onViewCreated
     */
    private fun wrapWithSwipeRefresh() {
        // If there is no bottom layout, or its parent is not a ViewGroup, nothing is wrapped.
        val bottomLayout = bottomLayout ?: return
        val parent = bottomLayout.parent as? ViewGroup ?: return
        val index = parent.indexOfChild(bottomLayout)

        // The view must leave its parent first, because a view can have only one parent and
        // addView would fail otherwise.
        parent.removeViewAt(index)

        val swipeRefresh = SwipeRefreshLayout(requireContext()).apply {
            layoutParams = bottomLayout.layoutParams
            // The user must pull 800 pixels before a refresh starts.
            setDistanceToTriggerSync(800)
            addView(bottomLayout)
            setOnRefreshListener { onSwipeRefresh(this@apply) }
        }
        // Re-adding at the same index with the original layout params keeps the wrapper where the
        // bottom layout was.
        parent.addView(swipeRefresh, index)
    }

    /**
     * A routing intent takes priority; only when the key has none do the two contact keys open the
     * flyout, and other keys are ignored.
     */
    fun action(key: String) {
        RoutingActionIntent.getIntent(requireContext(), key)?.let {
            startActivity(it)
        } ?: run {
            // Sin intent de navegación: las acciones de contacto abren el flyout
            if (key == "contact_us" ||
                key == FoundationRoutingActionIntent.FoundationActions.ALERT_CONTACT_US.actionName
            ) {
                lifecycleScope.launch {
                    ContactUsFlyout.showFlyout(
                        requireContext(),
                        parentFragmentManager
                    )
                }
            }
        }
    }

    /**
     * Runs on every resume, including the first display, so the list is always built from fresh
     * data.
     */
    override fun onResume() {
        super.onResume()
        initUI()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once per view, before the first onResume builds the content.
        wrapWithSwipeRefresh()
    }

    companion object
}
