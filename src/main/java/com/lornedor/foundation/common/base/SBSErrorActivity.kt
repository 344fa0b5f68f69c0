/*
 * Shows an error screen described by an SBSErrorModel read from the "error_data" intent extra, in
 * one of two modes. When the model has no screen pair, a fixed layout is filled with a localized
 * title, description, extra info, icon and up to two buttons. Otherwise a low-code screen is
 * loaded and its contents and bottom elements are built by view-model factories into the
 * containers inherited from MainActivity. Clicks either go back, open the contact-us flyout, or
 * finish with RESULT_OK and the action string under "action". Subclasses add a header, a data
 * provider, a bottom-button handler or header changes through the open hooks.
 */
package com.lornedor.foundation.common.base

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.applyBottomInsetsPadding
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.NetworkMonitor
import com.lornedor.foundation.data.network.entity.error.SBSErrorResponse
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SBSErrorProvider
import com.lornedor.foundation.lowcode.controller.SBSMappingTypeDataProvider
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.Serializable

/**
 * Open so subclasses can override the hooks. blurContainer, bottomLayout, header, baseViewModel,
 * loading and padding helpers are not declared here and come from the base class or imports.
 */
open class SBSErrorActivity : MainActivity() {

    /*********************
     * VARIABLES DEFINITION
     */

    data class SBSErrorScreenHeader(
        val menuItemObserver: ((SBSMenuAction) -> Unit)?,
        val isBackNavigationRequired: Boolean
    )

    /**
     * The defaults describe a generic error with a close button whose action goes back.
     * sbsErrorScreen pairs a screen id with a screen name for LowCodeController.getScreen. The key
     * fields are localization keys, resolved against packageName.
     */
    public data class SBSErrorModel(
        var sbsErrorScreen: Pair<Int, String>? = null,
        var additionalInfo: String? = null,
        var additionalInfoStyle: String = SBSTextView.SBSTextViewStyle.BODY_BOLD.label,
        var titleKey: String = "default_error_title",
        var descriptionKey: String? = null,
        var buttonKey: String = "global_close",
        var secondaryButtonKey: String? = null,
        var action: String = "back_pressed",
        var secondaryAction: String? = null,
        @DrawableRes var icon: Int = R.drawable.genericarmadyl_help,
        var listener: ((String) -> Unit)? = null,
        var titleStyle: String = SBSTextView.SBSTextViewStyle.TITLE_2_BOLD.label,
        var descriptionStyle: String = SBSTextView.SBSTextViewStyle.TITLE_2_REGULAR.label,
        var buttonStyle: SBSButton.ButtonStyle = SBSButton.ButtonStyle.PRIMARY,
        var secondaryButtonStyle: SBSButton.ButtonStyle = SBSButton.ButtonStyle.SECONDARY,

        var packageName: LowCodeController.PACKAGE = LowCodeController.PACKAGE.FOUNDATION,
        var params: Array<Any>? = null,
        var sbsErrorResponse: SBSErrorResponse? = null,
        var noBottomElementMargin : Boolean = false,
        var errorIdentifier: String? = null,
        var errorData: Map<*, *>? = null,
        var bottomIdentifierToRemove: List<*>? = null
    ) : Serializable {

        // When true, onCreate uses the fixed layout instead of a low-code screen.
        fun isScreenAbsent() = sbsErrorScreen == null

    }

    /**
     * Copied from the model only in fixed-layout mode, before populateErrorViews. While it is null
     * the secondary button gets no click listener.
     */
    private var secondaryAction: String? = null

    /**
     * Set only in low-code mode, before initErrorView, which passes it to the fallback
     * SBSMappingTypeDataProvider.
     */
    private var errorIdentifier: String? = null
    /**
     * Assigned only in the fixed-layout branch of onCreate. It is read only by handleActionClick,
     * which is wired to a button in that same branch, so it is set before any read.
     */
    private lateinit var actionValue: String
    /**
     * Holds the cast result from onCreate, or null when the extra is missing or of another type.
     * Subclasses can read it but not replace it.
     */
    protected var errorModel: SBSErrorModel? = null
        private set

    /**
     * These lazy lookups resolve on first access. That access must come after
     * setContentView(R.layout.activity_sbs_error), and only populateErrorViews touches them.
     */
    private val actionButton by lazy {
        findViewById<SBSButton>(R.id.actionButton)
    }
    private val secondaryActionButton by lazy {
        findViewById<SBSButton>(R.id.secondaryActionButton)
    }
    private val tvTitle by lazy {
        findViewById<SBSTextView>(R.id.tvTitle)
    }
    private val tvDescription by lazy {
        findViewById<SBSTextView>(R.id.tvDescription)
    }
    private val ivErrorImage by lazy {
        findViewById<SBSImageView>(R.id.ivErrorImage)
    }
    private val tvAdditionalInfo by lazy {
        findViewById<SBSTextView>(R.id.tvAdditionalInfo)
    }

    companion object {
        /**
         * Evaluated once, from the application context's package name followed by
         * ".INTERNET_CONNECTED". It is sent locally when "check_internet" finds a connection.
         */
        val internetConnectedAction = "${ApplicationConfiguration.instance.context.packageName}.INTERNET_CONNECTED"
    }

    /**
     * Runs in lifecycleScope so the screen load is cancelled with the activity. If sbsErrorScreen
     * is null or getScreen returns null, nothing is built and the loading state is left as it was.
     */
    private fun initErrorView(data: SBSErrorModel) {
        lifecycleScope.launch {
            data.sbsErrorScreen?.let { screenData ->

                handleScreenName(screenData.second)
                // bottomIdentifierToRemove is a List<*>, so each entry is turned into a string
                // before being passed.
                LowCodeController.getScreen(
                    screenData.first,
                    screenData.second,
                    this@SBSErrorActivity,
                    data.packageName,
                    bottomIdentifiersToRemove = data.bottomIdentifierToRemove?.map { it.toString() }
                )?.let { screen ->
                    val dataProvider = getDataProvider() ?: SBSMappingTypeDataProvider(
                        data.packageName,
                        errorIdentifier,
                        @Suppress("UNCHECKED_CAST") (data.errorData as? Map<String, String?>)
                    )

                    // The content factory uses the subclass provider when getDataProvider returns
                    // one. Otherwise it uses a mapping provider; errorData reaches it only when it
                    // is a Map, since the cast checks only the Map type at runtime.
                    val factory = SBSFoundationViewModelFactory(
                        this@SBSErrorActivity,
                        screenDataProvider = dataProvider,
                        packageName = data.packageName
                    )

                    // The header is set up before any content is added, and the app bar may be
                    // hidden here.
                    setOptionalHeader(screen.header, data)
                    // The container is cleared first, so a second load replaces views instead of
                    // stacking them.
                    screen.contents.let { views ->
                        blurContainer?.removeAllViews()
                        factory.createViews(views).forEach { view ->
                            addMainView(view)
                        }
                    }

                    // Bottom elements get their own factory. Their button actions go to
                    // getBottomButtonActionHandler (by default onButtonAction), not to
                    // data.listener.
                    val factoryBottom = SBSFoundationViewModelFactory(
                        this@SBSErrorActivity,
                        screenDataProvider = SBSErrorProvider(getBottomButtonActionHandler()),
                        packageName = data.packageName
                    )

                    screen.bottomElements?.let { views ->
                        bottomLayout?.removeAllViews()
                        factoryBottom.createViews(views).forEach { view ->
                            addBottomView(view)
                        }
                    }

                    // Loading is hidden only after a screen was returned and built.
                    setLoadingVisible(false)
                }
            }
        }
    }

    /**
     * Title, description and additional info are localized with data.params, while button labels
     * are localized without them. The description changes only when descriptionKey is set, and
     * additional info is shown only when present. Content descriptions mirror the text for the
     * title, description and buttons but not for additional info.
     */
    private fun populateErrorViews(data: SBSErrorModel) {
        ivErrorImage.setImageResource(data.icon)

        tvTitle.apply {
            val title = LocalizationUtils.getLocalizedString(data.packageName, data.titleKey, data.params)
            UniqueLocatorUtils.setContentDescriptionFromText(this, title)
            text = title
            setStyle(data.titleStyle)
        }

        data.descriptionKey?.let { descriptionKey ->
            tvDescription.apply {
                val description = LocalizationUtils.getLocalizedString(data.packageName, descriptionKey, data.params)
                UniqueLocatorUtils.setContentDescriptionFromText(this, description)
                text = description
                setStyle(data.descriptionStyle)
            }
        }
        data.additionalInfo?.let {
            tvAdditionalInfo.apply {
                visibility = View.VISIBLE
                text = LocalizationUtils.getLocalizedString(data.packageName, it, data.params)
                setStyle(data.additionalInfoStyle)
            }
        }
        actionButton.apply {
            val buttonText = LocalizationUtils.getLocalizedString(data.packageName, data.buttonKey)
            text = buttonText
            UniqueLocatorUtils.setContentDescriptionFromText(this, buttonText)
            setButtonStyle(data.buttonStyle)
            setOnClickListener { handleActionClick(data, this@SBSErrorActivity, it) }
        }
        secondaryActionButton.apply {
            // The style is applied even when the button stays hidden for lack of a
            // secondaryButtonKey.
            setButtonStyle(data.secondaryButtonStyle)
            data.secondaryButtonKey?.let { secondaryButtonKey ->
                val secondaryButtonText = LocalizationUtils.getLocalizedString(data.packageName, secondaryButtonKey)
                text = secondaryButtonText
                UniqueLocatorUtils.setContentDescriptionFromText(this, secondaryButtonText)
                visibility = View.VISIBLE
            }
            // Relies on onCreate assigning secondaryAction before this call; otherwise the button
            // would have no listener.
            if (secondaryAction != null) {
                setOnClickListener {
                    handleSecondaryClick(
                        this@SBSErrorActivity,
                        data,
                        it
                    )
                }
            }
        }
    }

    /**
     * "back_pressed" calls the base onBackPressed directly, bypassing this class's empty override,
     * so the button can leave while system back cannot. "contact_us_screen" keeps the activity
     * open. Any other action first invokes data.listener with it, then returns actionValue (equal
     * to model.action) as the result and finishes.
     */
    private fun handleActionClick(
        data: SBSErrorModel,
        activity: SBSErrorActivity,
        it: View
    ) {
        if (data.action == "back_pressed") {
            super.onBackPressed()
        } else if (data.action == "contact_us_screen") {
            activity.showContactUsFlyout()
        } else {
            data.listener?.invoke(data.action)
            val resultData = Intent()
            resultData.putExtra("action", actionValue);
            setResult(Activity.RESULT_OK, resultData);
            finish()
        }
    }

    private fun handleSecondaryClick(
        activity: SBSErrorActivity,
        data: SBSErrorModel,
        it: View
    ) {
        // The back check uses startsWith, so any action beginning with "back_pressed" goes back,
        // while contact-us needs an exact match. Unlike the primary path, data.listener is not
        // called.
        if (activity.secondaryAction?.startsWith("back_pressed") == true) {
            super.onBackPressed()
        } else if (activity.secondaryAction == "contact_us_screen") {
            activity.showContactUsFlyout()
        } else {
            val resultData = Intent()
            resultData.putExtra("action", secondaryAction);
            setResult(Activity.RESULT_OK, resultData);
            finish()
        }
    }

    /**
     * Launched in lifecycleScope, so the call is tied to the activity's lifecycle.
     */
    protected fun showContactUsFlyout() {
        lifecycleScope.launch {
            ContactUsFlyout.showFlyout(this@SBSErrorActivity, supportFragmentManager)
        }
    }


    private fun handleScreenName(screenName: String) {
        // Only this screen name triggers a logout, and it runs before the screen is fetched.
        if (screenName == "error_security_session_expired") {
            baseViewModel.logout(this@SBSErrorActivity)
        }
    }

    /**
     * The app bar is hidden when getScreenHeader returns null (the default) or header is null.
     * Otherwise the built HeaderModel passes through customizeHeaderModel and is rendered. The
     * toolbar menu is cleared before populateMenu so items are not duplicated, and menu clicks go
     * to the observer or onHeaderMenuItemClicked.
     */
    private fun setOptionalHeader(headerElementDTO: SBSHeaderElementDTO?, data: SBSErrorModel) {
        val screenHeader = getScreenHeader() ?: run {
            hideAppBar()
            return
        }
        header?.let {
            attachHeader(it)
            customizeHeaderModel(
                com.lornedor.foundation.lowcode.view.header.HeaderModel(
                    data.packageName,
                    it,
                    it.context,
                    headerElementDTO
                )
            ).apply {
                render()
                it.toolbarMenu.clear()
                if (screenHeader.isBackNavigationRequired) setupHeader()

                populateMenu(true, screenHeader.menuItemObserver ?: this@SBSErrorActivity::onHeaderMenuItemClicked)
            }
        } ?: hideAppBar()
    }

    override fun setBottomLayoutPadding(_leftPadding: Int?, _rightPadding: Int?, _bottomPadding: Int?, _topPadding: Int?) {
        // Reads the model from the intent directly. When it is missing or of another type, the
        // call returns without passing any padding to the base. noBottomElementMargin sends all
        // nulls to the base instead of the given values.
        val model = intent.getSerializableExtra("error_data") as? SBSErrorModel ?: return

        if (model.noBottomElementMargin) {
            super.setBottomLayoutPadding(null, null, null, null)
            return
        }
        super.setBottomLayoutPadding(_leftPadding, _rightPadding, _bottomPadding, _topPadding)
    }

    /**
     * Override to intercept actions from low-code bottom elements.
     */
    open fun getBottomButtonActionHandler(): (String) -> Unit = ::onButtonAction

    open fun customizeHeaderModel(headerModel: HeaderModel): HeaderModel {
        return headerModel
    }

    /**
     * Returning non-null enables the header; isBackNavigationRequired decides whether setupHeader
     * runs.
     */
    open fun getScreenHeader(): SBSErrorScreenHeader? {
        return null
    }

    open fun getDataProvider(): DataProvider? {
        return null
    }

    /**
     * "logout" and "error_max_unlock_attempts_ok" both log out. "go_to_settings" finishes whether
     * or not a settings activity was found. "check_internet" finishes only when connected and
     * otherwise does nothing. Unknown actions are returned as the result under "action".
     */
    protected fun onButtonAction(action: String) {
        when (action) {
            "logout"-> LogoutHelper.performLogout(this, true)
            "error_max_unlock_attempts_ok" -> LogoutHelper.performLogout(this, true)
            "go_to_settings" -> try {
                startActivity(Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS))
            } catch (e: ActivityNotFoundException) {
                SBSLogger.logError("SBSErrorActivity", throwable = e)
            } finally {
                finish()
            }
            "check_internet" -> lifecycleScope.launch {
                when {
                    NetworkMonitor.instance.isConnected() -> {
                        // Caching runs in a new IO scope not bound to the lifecycle, so the
                        // broadcast and finish below do not wait for it.
                        CoroutineScope(Dispatchers.IO).launch {
                            LowCodeController.cacheScreensIfPossible(
                                listOf(
                                    Pair(
                                        LowCodeController.PACKAGE.FOUNDATION,
                                        "error_internet_unavailable"
                                    )
                                )
                            )
                        }
                        LocalBroadcastManager.getInstance(this@SBSErrorActivity).sendBroadcast(Intent(internetConnectedAction))
                        finish()
                    }
                }
            }
            "contact_us_screen" -> showContactUsFlyout()
            "back_pressed" -> onBackPressedDispatcher.onBackPressed()
            else -> {
                val resultData = Intent()
                resultData.putExtra("action", action);
                setResult(Activity.RESULT_OK, resultData);
                finish()
            }
        }
    }

    protected fun onHeaderMenuItemClicked(sbsAction: SBSMenuAction) {
        // Only "open_settings" is handled; it opens "profile_screen" when the routing intent
        // resolves. Other identifiers are ignored.
        when (sbsAction.identifier) {
            "open_settings" -> FoundationRoutingActionIntent(
                    errorModel?.packageName ?: LowCodeController.PACKAGE.FOUNDATION
                ).getIntent(this@SBSErrorActivity, "profile_screen")?.let { startActivity(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra, or with one that is not an SBSErrorModel, no content view is set at
        // all.
        intent.getSerializableExtra("error_data")?.let {
            val model = it as? SBSErrorModel
            errorModel = model
            when {
                model == null -> Unit
                model.isScreenAbsent() -> {
                    // Must come before populateErrorViews, because the lazy view fields look up
                    // IDs from this layout.
                    setContentView(R.layout.activity_sbs_error)

                    actionValue = model.action
                    secondaryAction = model.secondaryAction
                    populateErrorViews(model)

                    findViewById<ViewGroup>(R.id.rootLayout).applyBottomInsetsPadding()
                }
                else -> {
                    errorIdentifier = model.errorIdentifier
                    // Low-code mode skips the fixed layout; the views are added later by
                    // initErrorView.
                    openFullScreen()
                    initErrorView(model)
                }
            }
        }
    }

    /**
     * System back is ignored; the button paths leave through super.onBackPressed or finish
     * instead.
     */
    override fun onBackPressed() {
        // On this screen back press shouldn't work
    }

}
