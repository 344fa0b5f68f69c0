package com.lornedor.foundation.common.base

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.shape.ShapeAppearanceModel
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.Widget
import com.lornedor.foundation.common.base.SBSErrorActivity.SBSErrorModel
import com.lornedor.foundation.common.entity.LogOutAttributes
import com.lornedor.foundation.common.error.ErrorHandlerRouter
import com.lornedor.foundation.common.error.ErrorHandlerRouterImpl
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.applyBottomInsetsPadding
import com.lornedor.foundation.common.utils.ui.applyEdgeToEdgeHeader
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.NetworkMonitor
import com.lornedor.foundation.data.network.entity.Resource.STATUS
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSFabElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Base fragment that inflates one shared layout and forwards all error handling to a delegate it
 * owns. Every view reference stays null until onViewCreated runs, so the helpers below do nothing
 * when called earlier.
 */
open class MainFragment : MainBaseFragment(), Widget, ErrorHandlerRouter {
    var bottomLayout: ViewGroup? = null
        private set
    private var mainContainer: ViewGroup? = null
    var contentView: ViewGroup? = null
        private set
    var scrollView: ViewGroup? = null
        private set
    var listContainer: ViewGroup? = null
        private set
    private var overlay: View? = null
    var header: SBSHeader? = null
    var fab: FloatingActionButton? = null
        private set
    var appBar: View? = null
        private set

    // Accessor-style forms that subclasses call.
    @JvmName("fabView")
    fun getFab(): FloatingActionButton? = fab

    @JvmName("listContainerView")
    fun getListContainer(): ViewGroup? = listContainer

    /** Creates and owns the error-handling delegate for this fragment. */
    private val errorHandler = ErrorHandlerRouterImpl()

    /**
     * Resolved through Koin only on first access. In this class that happens only on the logout
     * path of initLogout.
     */
    private val viewModel: Lazy<SFoundationBaseViewModel> = viewModel<SFoundationBaseViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.G, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainContainer = view.findViewById(R.id.O)
        bottomLayout = view.findViewById(R.id.Y)
        contentView = view.findViewById(R.id.d)
        scrollView = view.findViewById(R.id.p0)
        listContainer = view.findViewById(R.id.P)
        overlay = view.findViewById(R.id.W)
        header = view.findViewById(R.id.x)
        fab = view.findViewById(R.id.v)
        appBar = view.findViewById(R.id.b)

        // Starting colour of the app bar. From line 93 on, the header's colour callback replaces
        // it whenever the header reports a change.
        appBar?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.fscreens_app_bar_background))

        // Only AppCompat hosts can take the header as their support action bar. Other hosts skip
        // this, and the header is then just a view.
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).setSupportActionBar(header)
        }
        setHasOptionsMenu(true)
        // This is an open method called during view creation. An override therefore runs before
        // any code a subclass puts after super.onViewCreated.
        setContentPadding()
        // Binds the host activity to the error delegate each time the view is created.
        attachErrorHandler(requireActivity())

        bottomLayout?.applyBottomInsetsPadding()
        header?.applyEdgeToEdgeHeader()
        setAppBarColorAccToHeader()
    }

    /** Wires the header's background-color-change callback to the appBar. */
    protected fun setAppBarColorAccToHeader() {
        header?.setOnColorChangeListener { appBar?.setBackgroundColor(it) }
    }

    override fun onResume() {
        super.onResume()
        // Back on screen, so no error screen opened through the error handler is showing any more.
        errorHandler.isErrorScreenShowing = false
    }

    /** True while an error screen opened through this fragment's error handler is still showing. */
    fun isErrorHandlerActive(): Boolean = errorHandler.isErrorScreenShowing

    /** Hook for subclasses; called when the fragment is shown again or refreshed. */
    open fun refreshContent() {}

    override fun getErrorScreenIntent(
        sbsFoundationException: SBSFoundationException?,
        packageName: PACKAGE,
        status: STATUS?,
    ): Intent? = errorHandler.getErrorScreenIntent(sbsFoundationException, packageName, status)

    override fun handleError(
        sbsFoundationException: SBSFoundationException?,
        packageName: PACKAGE,
        status: STATUS?,
    ) = errorHandler.handleError(sbsFoundationException, packageName, status)

    /**
     * Binds the given [context] to the error-handler delegate.
     *
     * Delegates to [ErrorHandlerRouterImpl.setContext]; called automatically in [onViewCreated].
     */
    open fun attachErrorHandler(context: Context) = errorHandler.setContext(context)

    /**
     * Shows or hides the overlay over this fragment's content, blurring the list and content
     * sections where supported.
     */
    fun setBlurEnabled(show: Boolean) {
        // Apply blur only if supported
        applyBlurEffect(show)

        // Runs after the blur step, so the overlay appears over content that is already blurred or
        // tinted.
        overlay?.visibility = if (show) View.VISIBLE else View.GONE
    }

    open fun showError(errorModel: SBSErrorModel) {
        errorHandler.showErrorActivity(errorModel = errorModel)
    }

    override fun showError(
        status: STATUS,
        sbsFoundationException: SBSFoundationException?,
        packageName: PACKAGE,
    ) {
        errorHandler.showError(
            status = status,
            sbsFoundationException = sbsFoundationException,
            packageName = packageName,
        )
    }

    /** Returns the delegate's no-internet error handler for [packageName]. */
    open fun handleError(packageName: PACKAGE): (Throwable) -> Unit =
        errorHandler.createNoInternetErrorHandler(packageName)

    /** Handles a [ConfirmableExeption] by delegating to the error-handler delegate. */
    open fun handleConfirmableException(confirmableException: ConfirmableExeption?) {
        errorHandler.handleConfirmableException(confirmableException)
    }

    private fun getViewModel(): SFoundationBaseViewModel = viewModel.value

    private fun applyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        params.leftMargin = insets.left
        params.bottomMargin = insets.bottom
        params.rightMargin = insets.right
        v.layoutParams = params
        // Consuming the insets stops them reaching the button's children. Only the left, bottom
        // and right margins are updated; the top margin is left as it was.
        return WindowInsetsCompat.CONSUMED
    }

    private fun applyBlurEffect(show: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A blur radius of 20 on both axes, with edges clamped. Passing null removes the
            // effect when hiding.
            val effect = if (show) RenderEffect.createBlurEffect(20f, 20f, Shader.TileMode.CLAMP) else null
            listContainer?.setRenderEffect(effect)
            contentView?.setRenderEffect(effect)
        } else if (show) {
            // No RenderEffect before API 31: tint the overlay translucently instead
            overlay?.setBackgroundColor(Color.parseColor("#80F7F8F9"))
        }
    }

    /** Applies the edge-to-edge header handling to the list container. */
    private fun hideListContainer() = listContainer?.let { it.applyEdgeToEdgeHeader() }

    /**
     * Adds a child view directly to the scrollable list container of this screen.
     *
     * @param childView The view to add to the list container.
     */
    fun addToListContainer(childView: View) {
        // Does nothing if the list container is absent.
        listContainer?.let {
            val tag = childView.tag
            // A tag of Int 1, or an array containing 1, marks a header view. Such views keep their
            // own layout params.
            val isHeader =
                tag == 1 ||
                    (tag is Array<*> && tag.contains(1))

            if (!isHeader) {
                val lp =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    )
                // The side margins are replaced by R.dimen.j. The top and bottom margins come from
                // the existing margin params, or 0 when there are none.
                lp.setMargins(
                    childView.resources.getDimension(R.dimen.j).toInt(),
                    (childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                    childView.resources.getDimension(R.dimen.j).toInt(),
                    (childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
                )
                childView.layoutParams = lp
            }

            // Appended after the current children.
            it.addView(childView)
        }
    }

    /** Adds a child view directly to the main content view of this screen. */
    fun addToContentView(childView: View) {
        contentView?.addView(childView)
    }

    /** Adds a menu view to the list container (same as [addToListContainer]). */
    fun addMenuView(childView: View) = addToListContainer(childView)

    /** Adds a view to the bottom layout, below the scrolling content. */
    fun addBottomView(childView: View) {
        bottomLayout?.addView(childView)
    }

    /** Removes every view of the bottom layout. */
    fun removeBottomView() {
        bottomLayout?.removeAllViews()
    }

    /**
     * Displays a localized toast.
     *
     * @param packageType The package type owning the localization key.
     * @param message The localization key or message resource name.
     */
    fun showToast(packageType: PACKAGE, message: String) {
        // requireContext throws if the fragment is not attached.
        Toast.makeText(requireContext(), LocalizationUtils.getLocalizedString(packageType, message), Toast.LENGTH_SHORT).show()
    }

    /**
     * Forwards [screenName] to the host [SFoundationBaseActivity], if there is one.
     *
     * @param screenName The screen name to pass on.
     */
    open fun updateScreenName(screenName: String) {
        (activity as? SFoundationBaseActivity)?.trackEvent(screenName)
    }

    fun initLogout(logOutAttributes: LogOutAttributes = LogOutAttributes()) {
        // When a screen resource is given, only the flyout opens. The view model and performLogout
        // are not reached, and the call silently returns if the fragment is detached. The callback
        // toggles the blur.
        if (logOutAttributes.screenResource != null) {
            val context = this.context ?: return
            val fm = activity?.supportFragmentManager ?: return
            LogoutHelper.openLogoutFlyout(context, fm, logOutAttributes) { setBlurEnabled(it) }
            return
        }
        // The view model is told about the logout before LogoutHelper.performLogout runs.
        getViewModel().onLogout()
        val context = requireContext()
        LogoutHelper.performLogout(context, logOutAttributes.isHardLogOut)
    }

    private fun onNavigationClick(v: View) {
        activity?.onBackPressed()
    }

    /** Hides the standard app bar, then calls [hideListContainer]. */
    fun hideAppBar() {
        appBar?.visibility = View.GONE
        hideListContainer()
    }

    /**
     * Configures the header navigation back arrow.
     *
     * - Nested [FragmentHostActivity]: shows the arrow and delegates back navigation.
     * - All other hosts: removes the navigation icon.
     */
    /** Shows the back arrow in the header; it goes back like the system Back. */
    fun setBackButtonEnabled() {
        header?.apply {
            setNavigationIconByString("outline_arrow_back_24")
            setNavigationOnClickListener { onNavigationClick(it) }
            setNavIconContentDescription(resources.getString(com.lornedor.foundation.R.string.Q))
        }
    }

    fun configureHeaderNavigation() {
        header?.apply {
            // Every host except FragmentHostActivity loses the icon. The content description below
            // is set in both cases.
            if (activity !is FragmentHostActivity) {
                setNavigationIconByString(null)
            } else {
                setNavigationIconByString("outline_arrow_back_24")
                setNavigationOnClickListener { onNavigationClick(it) }
            }
            setNavIconContentDescription(
                resources.getString(com.lornedor.foundation.R.string.Q)
            )
        }
    }

    fun setupFab(dto: SBSFabElementDTO, listener: View.OnClickListener) {
        fab?.apply {
            ViewCompat.setOnApplyWindowInsetsListener(this, ::applyWindowInsets)

            setOnClickListener(listener)

            val builder = ShapeAppearanceModel.builder()
            builder.setAllCornerSizes(dto.borderRadius.toFloat())
            shapeAppearanceModel = builder.build()

            // A null primary colour clears the background tint.
            backgroundTintList = ThemeConfig.primaryColor?.let { ColorStateList.valueOf(it) }

            IconUtils.getIconDrawable(context, dto.icon)?.let {
                setImageDrawable(it)
                // Tinted only when the icon resolves. Otherwise the previous image stays.
                ThemeConfig.statusBarColor?.let { color -> drawable.setTint(color) }
            }

            size = FloatingActionButton.SIZE_MINI
        }
    }

    /**
     * Fires only when the fragment is shown or hidden, not on the first display.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Refresh when the fragment becomes visible again
        if (!hidden) {
            refreshContent()
        }
    }

    /**
     * Sets padding on the main content view from dimension resources. A null value keeps the
     * view's current padding on that side; if all are null nothing changes.
     */
    open fun setContentPadding(
        leftPadding: Int? = R.dimen.s,
        rightPadding: Int? = R.dimen.s,
        bottomPadding: Int? = R.dimen.r,
        topPadding: Int? = null,
    ) {
        val left = leftPadding?.let { resources.getDimensionPixelSize(it) }
        val right = rightPadding?.let { resources.getDimensionPixelSize(it) }
        val bottom = bottomPadding?.let { resources.getDimensionPixelSize(it) }
        val top = topPadding?.let { resources.getDimensionPixelSize(it) }
        // When every side is null, the current padding stays untouched.
        if (left != null || right != null || bottom != null || top != null) {
            contentView?.run {
                setPadding(
                    left ?: paddingLeft,
                    top ?: paddingTop,
                    right ?: paddingRight,
                    bottom ?: paddingBottom,
                )
            }
        }
    }

    /**
     * The defaults are 0, so every side that is not given is reset. For example,
     * setScrollViewPadding(bottom = 16) clears the left, top and right padding.
     */
    fun setScrollViewPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        scrollView?.setPadding(left, top, right, bottom)
    }

    companion object {}

    /** [Widget] refresh: refreshes this fragment's content. */
    override fun refresh() {
        ArrayList<ViewGroup?>(1).add(listContainer)
        // A Widget refresh runs the same hook as becoming visible again.
        refreshContent()
    }

    /**
     * Checks whether the device currently has an active network connection.
     *
     * @return `true` if an active network connection is detected, `false` otherwise.
     */
    private fun isNetworkAvailable(): Boolean = NetworkMonitor.instance.isConnected()

    /**
     * Early-return guard that validates network availability before an operation is started.
     *
     * If no network is detected, the no-internet error handler for [packageType] is invoked and
     * `false` is returned so the caller can abort.
     *
     * @param packageType The package type used to resolve the correct no-internet error screen.
     * @return `true` if a network connection is available and the caller should proceed.
     */
    /** Returns the no-internet error handler for [packageName]. */
    fun resolveErrorHandler(packageName: PACKAGE): (Throwable) -> Unit = handleError(packageName)

    /** Shows or hides the loading overlay (same as [setBlurEnabled]). */
    fun blurEnabled(show: Boolean) = setBlurEnabled(show)

    /** Shows or hides the loading overlay (same as [setBlurEnabled]). */
    fun showProgressBar(show: Boolean) = setBlurEnabled(show)

    fun ensureNetworkAvailable(packageType: PACKAGE): Boolean {
        val isConnected = isNetworkAvailable()
        if (!isConnected) {
            // The handler receives a Throwable with no message, and false is returned so the
            // caller can stop.
            handleError(packageType)(Throwable())
        }
        return isConnected
    }
}
