/*
 * Hosts the logged-in banking dashboard. It loads a low-code navigation definition, builds a
 * bottom navigation view from it, and swaps fragments as elements are picked. onCreate starts the
 * load only for a logged-in user, and the coroutine in initNavigationBar fills navigationDto and
 * navigationView, which onNewIntent, deep-link handling and selectNavigationItem read later. A
 * pending deep link is parked in the shared ApplicationConfiguration, used once after the first
 * fragment loads, and either mapped to a menu element or forwarded to ExternalRouterActivity.
 * Fragments are kept by title tag and attached or detached rather than recreated, and a swipe
 * refresh asks visible Widget fragments to reload.
 */
package com.lornedor.banking.application.banking.dashboard.view

import android.graphics.Color
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.deeplinks.SBSBankingHosts
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.navigation.NavigationActionDestination
import com.lornedor.components.atoms.SBSBottomNavigationView
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.Widget
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.router.view.ExternalRouterActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.NavigationBarScreenDataProvider
import com.lornedor.foundation.lowcode.view.navigation.NavigationModel
import com.lornedor.foundation.view.SBSAppActivity
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BankingDashboardActivity : SBSAppActivity() {

    companion object {
        /**
         * With CLEAR_TOP plus SINGLE_TOP, an instance already on the back stack is brought forward
         * and gets the intent through onNewIntent instead of being recreated.
         */
        fun createIntent(context: Context) = Intent(context, BankingDashboardActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
    }

    private val viewModel: BankingDashboardViewModel by viewModel()
    private lateinit var loadingIndicator: View
    private var navigationView: View? = null
    /**
     * Stays null until the navigation load finishes, and becomes null if filtering yields no
     * menus; while it is null, handleNewIntent does nothing.
     */
    private var navigationDto: SBSNavigationDTO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.banking_dashboard)
        loadingIndicator = findViewById(com.lornedor.foundation.R.id.W)

        // Written to the shared theme configuration, so it applies to any code that reads
        // ThemeConfig afterwards.
        ThemeConfig.darkMode = true

        viewModel.updatePushNotifications(this)

        // A launch shortcut carries its target in the intent data, which is parked as the global
        // deep link so handleDeepLink can act on it once navigation is built.
        if (intent.action == "fastlane.shortcut.action") {
            ApplicationConfiguration.getInstance().deepLink = intent.data
        }

        // A logged-out user gets no navigation bar, no fragments and no fragment callbacks; only
        // the refresh listener is set up.
        if (viewModel.isUserLoggedIn) {
            viewModel.loadCustomers(this)
            initNavigationBar()
            registerFragmentCallbacks()
        }

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.X)
        refreshLayout.setOnRefreshListener { refreshWidgets(refreshLayout) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNewIntent(intent)
    }

    // region Navigation initialisation

    private fun initNavigationBar() {
        // The loading indicator stays visible until the DTO resolves; if it resolves to null, the
        // let block is skipped and the indicator is not hidden here.
        lifecycleScope.launch {
            loadingIndicator.visibility = View.VISIBLE

            // Calling await straight after async waits for the load inside the same coroutine, so
            // the following steps see the result.
            navigationDto = async {
                LowCodeController.getAppNavigation(R.raw.banking_app_navigation, this@BankingDashboardActivity)
            }.await()

            // Users without user-management rights lose the manage-team entry; copy receives the
            // filtered list as its first argument.
            if (!viewModel.isUserManagementAuth(SBSFoundation.auth)) {
                val filteredMenus = navigationDto?.menus?.let { viewModel.removeManageTeamScreen(it) }
                navigationDto = if (filteredMenus != null) navigationDto?.copy(filteredMenus) else null
            }

            // The element referencing HOME is the start screen; without one, the first menu
            // element is used, and an empty menus list would throw here.
            navigationDto?.let { dto ->
                val startElement = viewModel.findElementByReference(
                    dto.menus,
                    RoutingActionIntent.ACTION.HOME.actionName
                ) ?: dto.menus[0]

                // The bar shows only the navigable subset, while the start element and deep-link
                // lookups use the full menus list, so the start element may be absent from the
                // bar.
                val filteredMenus = viewModel.filterNavigableElements(dto.menus)

                navigationView = NavigationModel(
                    LowCodeController.PACKAGE.BANKING,
                    filteredMenus,
                    findViewById<LinearLayout>(R.id.p).context,
                    NavigationBarScreenDataProvider(
                        { loadFragment(it) },
                        startElement
                    )
                ).createView()

                // Removing all views first means a rebuilt bar replaces the old one instead of
                // being added beside it.
                findViewById<LinearLayout>(R.id.p).apply {
                    removeAllViews()
                    addView(navigationView)
                }

                loadingIndicator.visibility = View.GONE
                // Deep links are handled after the start fragment loads, so a linked screen
                // replaces the start screen as the primary fragment.
                loadFragment(startElement)
                handleDeepLink(dto.menus)
            }
        }

        // Runs at once, before the launched coroutine finishes; a null status bar colour falls
        // back to transparent.
        findViewById<View>(R.id.o)
            .setBackgroundColor(ThemeConfig.statusBarColor ?: Color.TRANSPARENT)
    }

    // endregion

    // region Intent/deep link handling

    private fun handleNewIntent(newIntent: Intent) {
        // Only an intent with a non-blank key_source extra changes the screen; a plain relaunch
        // through createIntent leaves the current fragment in place.
        if (!hasSourceExtra(newIntent)) return

        navigationDto?.menus?.let { menus ->
            val startElement = selectStartElement(menus, newIntent)
            selectNavigationItem(startElement)
            loadFragment(startElement)
        }
    }

    private fun handleDeepLink(menus: List<SBSNavigationElementDTO>) {
        // Needs a stored link and a logged-in user; the link is cleared right after being copied
        // into routerIntent, so it is acted on only once.
        if (!viewModel.isUserLoggedIn || ApplicationConfiguration.getInstance().deepLink == null) return

        val routerIntent = Intent(this, ExternalRouterActivity::class.java).apply {
            data = ApplicationConfiguration.getInstance().deepLink
        }
        ApplicationConfiguration.getInstance().deepLink = null

        // Paths are compared without their leading slash, so "/payment" matches "payment".
        // Branches are tried in order, so a payment path wins over the cards host.
        when {
            routerIntent.data?.path?.removePrefix("/") == "payment" ->
                navigateOrLaunch(menus, routerIntent, RoutingActionIntent.ACTION.PAYMENT_OVERVIEW.actionName)
            // A card link matches either by its path or by the cards host.
            routerIntent.data?.path?.removePrefix("/") == "card_management" || routerIntent.data?.host == SBSBankingHosts.CARDS.hostName ->
                navigateOrLaunch(menus, routerIntent, RoutingActionIntent.ACTION.CARD_OVERVIEW.actionName)
            routerIntent.data?.path?.removePrefix("/") == "message" ->
                navigateOrLaunch(menus, routerIntent, "inbox_screen")
            routerIntent.data?.host == SBSBankingHosts.MORE.hostName ->
                viewModel.findMoreMenuItem(menus)?.let { item ->
                    selectNavigationItem(item)
                    loadFragment(item)
                }
            else -> {
                // The lookup key is host and path joined with no separator: host "x" and path "/y"
                // give "x/y".
                val bankingHostActions = SBSBankingHosts
                    .fromHostName(routerIntent.data?.host + routerIntent.data?.path)
                val action = bankingHostActions?.action
                if (action != null) {
                    RoutingActionIntent.getIntent(this, action)?.let { startActivity(it) }
                } else {
                    // Any remaining link with a host goes to the external router unless the host
                    // is the accounts host; links without a host are dropped.
                    if (!routerIntent.data?.host.isNullOrEmpty()) {
                        if (routerIntent.data?.host != SBSBankingHosts.ACCOUNTS.hostName) {
                            startActivity(routerIntent)
                        }
                    }
                }
            }
        }
    }

    private fun hasSourceExtra(newIntent: Intent?): Boolean {
        val source = newIntent?.extras?.getString("key_source")
        return !source.isNullOrBlank()
    }

    private fun selectStartElement(
        menus: List<SBSNavigationElementDTO>,
        newIntent: Intent?
    ): SBSNavigationElementDTO? {
        val source = newIntent?.extras?.getString("key_source")
        // A payment-related source opens the payment overview. If no element references it, the
        // result is null and loadFragment ignores it.
        return if (source == "multi_payment_screen" || source == "payment_details") {
            viewModel.findElementByReference(menus, RoutingActionIntent.ACTION.PAYMENT_OVERVIEW.actionName)
        } else {
            viewModel.findElementByReference(menus, RoutingActionIntent.ACTION.HOME.actionName)
                ?: menus[0]
        }
    }

    private fun navigateOrLaunch(
        menus: List<SBSNavigationElementDTO>,
        intent: Intent,
        reference: String
    ) {
        // Switches tab in place when a menu element has the reference; only when none matches does
        // the raw deep link go to ExternalRouterActivity.
        viewModel.findElementByReference(menus, reference)?.let {
            selectNavigationItem(it)
            loadFragment(it)
        } ?: startActivity(intent)
    }

    // endregion

    // region Fragment management

    private fun loadFragment(navigationDTO: SBSNavigationElementDTO?) {
        // Elements without a resolvable fragment are ignored. The title doubles as the fragment
        // tag, so two elements with the same title share one fragment instance.
        navigationDTO?.let {
            val fragment = NavigationActionDestination().resolveFragment(it) ?: return
            supportFragmentManager.replaceFragment(R.id.i, fragment, it.title)
        }
    }

    private fun registerFragmentCallbacks() {
        // Registered with recursive set to false, so only fragments directly in the activity's
        // fragment manager are observed.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(
                fm: FragmentManager,
                f: Fragment,
                v: View,
                savedInstanceState: Bundle?
            ) {
                // While the bar is visible, a MainFragment's bottom layout has its bottom padding
                // forced to 0 each time insets arrive, and the insets pass on unchanged.
                if (navigationView?.visibility == View.VISIBLE) {
                    (f as? MainFragment)?.bottomLayout?.let { layout ->
                        ViewCompat.setOnApplyWindowInsetsListener(layout) { view, insets ->
                            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
                            insets
                        }
                    }
                }
            }
        }, false)
    }

    fun FragmentManager.replaceFragment(
        containerId: Int,
        fragment: Fragment,
        tag: String,
    ) {
        // A fragment already holding this tag is reattached with its state intact, and the
        // fragment passed in is then left unused.
        val fragmentToReplace = findFragmentByTag(tag)
        beginTransaction().apply {
            // The current primary fragment is detached, not removed, so its view is torn down but
            // the instance stays in the manager for later reattachment.
            primaryNavigationFragment?.let { detach(it) }
            if (fragmentToReplace == null) add(containerId, fragment, tag)
            else attach(fragmentToReplace)
            setTransition(FragmentTransaction.TRANSIT_NONE)
            // Marking the shown fragment as primary tells the next call which fragment to detach.
            setPrimaryNavigationFragment(fragmentToReplace ?: fragment)
            setReorderingAllowed(true)
            // commit schedules the transaction on a later main-thread pass instead of running it
            // immediately.
            commit()
        }
    }

    // endregion

    // region Selection helpers

    private fun selectNavigationItem(dto: SBSNavigationElementDTO?) {
        (navigationView as? SBSBottomNavigationView)?.menu?.let { menu ->
            for (i in 0 until menu.size()) {
                // Each menu title is compared with the element's title localized for the banking
                // package. Every matching item is selected in turn, so the last match wins, and
                // nothing happens unless the view is an SBSBottomNavigationView.
                val menuItem = menu.getItem(i)
                if (menuItem.title == LocalizationUtils.getLocalizedString(
                        LowCodeController.PACKAGE.BANKING,
                        dto?.title ?: "",
                        this
                    )
                ) {
                    (navigationView as? SBSBottomNavigationView)?.selectedItemId = menuItem.itemId
                }
            }
        }
    }

    // endregion

    private fun refreshWidgets(layout: SwipeRefreshLayout) {
        // Only fragments that implement Widget and are visible refresh; detached tabs are not
        // visible, so they are skipped.
        supportFragmentManager.fragments.forEach { fragment ->
            if (fragment is Widget && fragment.isVisible) {
                fragment.refresh()
            }
        }
        // The spinner is cleared as soon as the refresh calls return, not when any reload they
        // start has finished.
        layout.isRefreshing = false
    }
}
