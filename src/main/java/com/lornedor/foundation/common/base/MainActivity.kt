package com.lornedor.foundation.common.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.entity.LogOutAttributes
import com.lornedor.foundation.common.error.ErrorHandlerRouter
import com.lornedor.foundation.common.error.ErrorHandlerRouterImpl
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.applyBottomInsetsPadding
import com.lornedor.foundation.common.utils.ui.applyEdgeToEdgeHeader
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.NetworkMonitor
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.view.SBSAppActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

open class MainActivity : SBSAppActivity(), ErrorHandlerRouter {

    var contentContainer: ViewGroup? = null
        private set
    var mainContainer: ViewGroup? = null
        private set
    var bottomLayout: ViewGroup? = null
        private set
    private var scrollView: ViewGroup? = null
    var blurContainer: ViewGroup? = null
        private set
    var loadingIndicator: View? = null
    var header: SBSHeader? = null
    private var floatingActionButton: FloatingActionButton? = null
    var appBar: View? = null
    private val errorHandlerRouter = ErrorHandlerRouterImpl()
    private val viewModel : SFoundationBaseViewModel by viewModel()

    companion object {}

    /**
     * Shows the logout flyout, or logs out directly when there is no screen resource.
     */
    fun initLogout(logOutAttributes: LogOutAttributes = LogOutAttributes()) {
        // With a screen resource the user confirms in a flyout, which also drives the loading
        // overlay; otherwise logout runs at once.
        if (logOutAttributes.screenResource != null) {
            LogoutHelper.openLogoutFlyout(
                this,
                supportFragmentManager,
                logOutAttributes
            ) { isEnabled -> setLoadingVisible(isEnabled) }
        } else {
            LogoutHelper.performLogout(
                this,
                logOutAttributes.isHardLogOut,
            )
        }
    }

    private fun isNetworkAvailable(): Boolean {
        return NetworkMonitor.instance.isConnected()
    }

    fun ensureNetwork(packageType: LowCodeController.PACKAGE): Boolean {
        val isValid = isNetworkAvailable()
        // With no connection, the package's no-internet handler gets a placeholder Throwable
        // before false is returned; callers are expected to stop on false.
        if(!isValid){
            getErrorHandler(packageType)(Throwable())
        }
        return isValid
    }


    open fun getErrorHandler(packageName: LowCodeController.PACKAGE): (Throwable) -> Unit{
        return errorHandlerRouter.createNoInternetErrorHandler(packageName)
    }

    override fun createErrorIntent(
        exception: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE,
        handlerStatus: Resource.STATUS?
    ): Intent {
        return errorHandlerRouter.createErrorIntent(
            exception,
            packageName,
            handlerStatus
        )
    }

    protected fun setAppBarColorAccToHeader() {
        // The app bar follows every later header colour change; its starting colour is set in
        // onCreate.
        header?.setOnColorChangeListener { color ->
            appBar?.setBackgroundColor(color)
        }
    }

    open fun setBottomLayoutPadding(
        @DimenRes _leftPadding: Int? = R.dimen.s,
        @DimenRes _rightPadding: Int? = R.dimen.s,
        @DimenRes _bottomPadding: Int? = R.dimen.r,
        @DimenRes _topPadding: Int? = null
    ) {
        val leftPadding = _leftPadding?.let { resources.getDimensionPixelSize(it) }
        val rightPadding = _rightPadding?.let { resources.getDimensionPixelSize(it) }
        val bottomPadding = _bottomPadding?.let { resources.getDimensionPixelSize(it) }
        val topPadding = _topPadding?.let { resources.getDimensionPixelSize(it) }
        // Padding is set only if at least one argument resolves; a null argument keeps that side's
        // current padding.
        if (leftPadding != null ||
            rightPadding != null ||
            bottomPadding != null ||
            topPadding!= null
        ) {
            bottomLayout?.let({
                it.setPadding(
                    leftPadding ?: it.paddingLeft,
                    topPadding ?: it.paddingTop,
                    rightPadding ?: it.paddingRight,
                    bottomPadding ?: it.paddingBottom
                )
            })
        }
    }

    override fun handleError(exception: SBSFoundationException?, packageName: LowCodeController.PACKAGE, handlerStatus: Resource.STATUS?) {
        errorHandlerRouter.handleError(exception, packageName, handlerStatus)
    }

    open fun setupErrorHandler(context: Context){
        errorHandlerRouter.setContext(context)
    }

    fun setupHeader() {
        header?.apply {
            setNavigationIconByString("outline_arrow_back_24")
            setNavigationOnClickListener {
                // Going through onBackPressed reaches the dispatcher, so a callback added by
                // disableBackPress also blocks the header arrow.
                this@MainActivity.onBackPressed()
            }
            val contentDescription =
                resources.getString(R.string.Q)
            this.setNavIconContentDescription(contentDescription)
        }
    }

    fun setScrollViewPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        scrollView?.setPadding(left, top, right, bottom)
    }

    open fun showError(errorModel: SBSErrorActivity.SBSErrorModel) {
        errorHandlerRouter.showErrorActivity(errorModel)
    }

    /** Shows or hides the loading indicator (same as [setLoadingVisible]). */
    fun showProgressBar(visible: Boolean) = setLoadingVisible(visible)

    fun setLoadingVisible(visible: Boolean) {
        // The blur is switched before the indicator's visibility, both when showing and when
        // hiding.
        applyBlurEffect(visible)
        loadingIndicator?.let {
            it.visibility = if (visible) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    fun showToast(packageType: LowCodeController.PACKAGE, message: String, toastTime: Int = Toast.LENGTH_SHORT, vararg args: Any?) {
        val localizedMessage = LocalizationUtils.getLocalizedString(
            packageType,
            message,
            *args
        )
        Toast.makeText(this, localizedMessage, toastTime).show()
    }

    override fun trackEvent(screenName: String) {
        SBSFoundation.instance.trackScreen(screenName)
    }

    fun addBottomView(childView: View) {
        bottomLayout?.addView(childView)
    }

    /** Removes every view of the bottom layout. */
    fun removeBottomView() {
        bottomLayout?.removeAllViews()
    }

    /** Adds a menu view to the content (same as [addView]). */
    fun addMenuView(childView: View) = addView(childView)

    override fun handleErrorStatus(
        status: Resource.STATUS,
        exception: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE
    ) {
        errorHandlerRouter.showError(status, exception, packageName)
    }

    /**
     * Agrega una vista con márgenes horizontales fijos, salvo si su tag contiene 1.
     */
    fun addView(childView: View, paramsInput: LinearLayout.LayoutParams? = null) {
        // Nothing is added while blurContainer is null, for example before onCreate has looked it
        // up.
        val targetContainer = blurContainer ?: return
        val tag = childView.tag
        // A tag equal to 1, or an array tag that contains 1, keeps the view's own layout params;
        // any other tag, or no tag, gets the fixed horizontal margins.
        val hasTag = when (tag) {
          1 -> true
          is Array<*> -> tag.contains(1)
          else -> false
        }
        if (!hasTag) {
            // When paramsInput is given, that same object is changed and assigned, so the caller's
            // instance receives the margins.
            val layoutParams = paramsInput ?: LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT)
            val margin = childView.resources.getDimension(R.dimen.j).toInt()
            // Conservar márgenes top / bottom originales si existen
            val currentTop = (childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val currentBottom = (childView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            layoutParams.setMargins(margin, currentTop, margin, currentBottom)
            childView.layoutParams = layoutParams
        }
        targetContainer.addView(childView)
    }

    /** Adds a view to the content (same as [addView]). */
    fun addToContent(childView: View) = addView(childView)

    /** Adds a view above the scrolling content, where it stays while the content scrolls. */
    fun addTopView(childView: View) {
        mainContainer?.addView(childView, 0)
    }

    /** Adds a view to the content with the horizontal margins (same as [addView]). */
    fun addViewWithMargins(childView: View, paramsInput: LinearLayout.LayoutParams? = null) = addView(childView, paramsInput)

    /** Adds a view to the content (same as [addView]). */
    fun addViewToContainer(childView: View) = addView(childView)

    /** Adds a view to the content (same as [addView]). */
    fun addToScreen(childView: View) = addView(childView)

    /** Adds a view to the content as it is, without the horizontal margins. */
    fun addMainView(childView: View) {
        blurContainer?.addView(childView)
    }

    /** Paints the screen's content container (behind header, content and bottom layout). */
    fun applyBackgroundColor(color: Int) {
        contentContainer?.setBackgroundColor(color)
    }

    /** Sets the padding of the content (blur) container; sides not given are 0. */
    fun setContentPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        blurContainer?.setPadding(left, top, right, bottom)
    }

    /** Adds a view to the content (same as [addView]). */
    fun addScreenView(childView: View) = addView(childView)

    /** Sets the margins of the content (blur) container; sides not given are 0. */
    fun setContentMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        (blurContainer?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(left, top, right, bottom)
            blurContainer?.layoutParams = it
        }
    }

    // Other names subclasses use for adding a view to the content (same as [addView]).
    fun addContent(childView: View) = addView(childView)
    fun addContentElement(childView: View) = addView(childView)
    fun addContentItem(childView: View) = addView(childView)
    fun addToContentContainer(childView: View) = addView(childView)
    fun addBodyView(childView: View) = addView(childView)
    fun addViewToContent(childView: View) = addView(childView)

    /** Routes [exception] to the error handler as an ERROR status. */
    fun routeError(exception: SBSFoundationException?, packageName: LowCodeController.PACKAGE) =
        handleError(exception, packageName, Resource.STATUS.ERROR)

    /** Tracks [screenName] as a screen view (same as [trackEvent]). */
    fun trackPage(screenName: String) = trackEvent(screenName)

    fun setHeaderView(header: SBSHeader?) = setHeader(header)

    // Accessor-style forms of header, appBar and mainContainer that subclasses call.
    @JvmName("assignHeader")
    fun setHeader(header: SBSHeader?) {
        this.header = header
    }

    @JvmName("assignAppBar")
    fun setAppBar(appBar: View?) {
        this.appBar = appBar
    }

    @JvmName("mainContainerView")
    fun getMainContainer(): ViewGroup? = mainContainer

    /** Makes [toolbar] the activity's action bar, so its options menu shows there. */
    fun attachHeader(toolbar: SBSHeader) {
        setSupportActionBar(toolbar)
    }

    /** Shows the localized text of [messageKey] in a snackbar over the screen. */
    fun showMessage(packageType: LowCodeController.PACKAGE, messageKey: String) {
        val root: View = contentContainer ?: findViewById(android.R.id.content)
        Snackbar.make(root, LocalizationUtils.getLocalizedString(packageType, messageKey), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Aplica o quita el desenfoque sobre los contenedores.
     */
    private fun applyBlurEffect(visible: Boolean) {
        // RenderEffect needs API 31. Below that the content is not blurred; the loading indicator
        // gets a background colour instead, and hiding only changes its visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val effect = if (visible) {
                // The same effect goes on both containers so content and bottom bar blur together;
                // null removes it.
                RenderEffect.createBlurEffect(20f, 20f, Shader.TileMode.CLAMP)
            } else {
                null
            }
            blurContainer?.setRenderEffect(effect)
            bottomLayout?.setRenderEffect(effect)
        } else if (visible) {
            // Fallback para versiones anteriores
            loadingIndicator?.setBackgroundColor(Color.parseColor("#80F7F8F9"))
        }
    }

    /**
     * Aplica el ajuste edge-to-edge al blurContainer.
     */
    private fun hideBlurContainer() {
        blurContainer?.let { container ->
            container.applyEdgeToEdgeHeader()
        }
    }

    /**
     * Desactiva el comportamiento por defecto del botón de retroceso.
     */
    fun disableBackPress(){
        // The callback is bound to this activity's lifecycle and stays enabled, so back presses
        // are swallowed from here on; each call adds another callback.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Intercepta la navegación hacia atrás y no hace nada.
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.G)

        // Views are looked up only here; each field stays null until then, and the helpers above
        // skip their work while it is null.
        contentContainer = findViewById(R.id.O)
        mainContainer = findViewById(R.id.Y)
        bottomLayout = findViewById(R.id.d)
        scrollView = findViewById(R.id.p0)
        blurContainer = findViewById(R.id.P)
        loadingIndicator = findViewById(R.id.W)
        appBar = findViewById(R.id.b)
        appBar?.setBackgroundColor(ContextCompat.getColor(this, R.color.fscreens_app_bar_background))
        header = findViewById(R.id.x)
        floatingActionButton = findViewById(R.id.v)

        // Runs after bottomLayout is looked up, using the default dimens or a subclass override.
        setBottomLayoutPadding()
        // Gives the error router this activity as its context before any error is routed.
        setupErrorHandler(this)

        mainContainer?.applyBottomInsetsPadding()
        setAppBarColorAccToHeader()
        header?.applyEdgeToEdgeHeader()
    }

    open fun getErrorModel(code: Int): SBSErrorActivity.SBSErrorModel {
        return errorHandlerRouter.createErrorModel(code) ?: SBSErrorActivity.SBSErrorModel()
    }

    open fun handleConfirmableError(exception: ConfirmableExeption?) {
        errorHandlerRouter.handleConfirmableException(exception)
    }

    /**
     * Gives the whole window to the content: the app bar is hidden and the content reaches the
     * top edge.
     */
    fun openFullScreen() {
        hideAppBar()
    }

    fun hideAppBar(){
        appBar?.visibility = View.GONE
        hideBlurContainer()
    }
}
