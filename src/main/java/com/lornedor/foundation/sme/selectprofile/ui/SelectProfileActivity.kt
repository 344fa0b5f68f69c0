/*
 * Shows a screen where the user picks one of the access profiles passed in the launching intent
 * and, on confirmation, requests a new session token for that profile's customer. onCreate calls
 * fetchScreen, which observes the view model's screen LiveData and asks it to load. createUI
 * renders each delivered screen description into header, body and bottom views, built by a view
 * factory around a data provider. Picking an option records its customer id, and button actions
 * come back through handleAction, which either routes to another screen or calls updateToken. A
 * successful token result opens the KYC screen, and a failed one opens the error screen.
 */
package com.lornedor.foundation.sme.selectprofile.ui

import android.os.Bundle
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE.FOUNDATION
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.sme.selectprofile.data.SelectProfileDataProvider
import com.lornedor.foundation.sme.selectprofile.viewmodel.SelectProfileViewModel
import org.koin.android.ext.android.inject

/**
 * Activity used by the end user to select another profile
 */
internal class SelectProfileActivity : MainActivity() {

    private val viewModel: SelectProfileViewModel by inject()
    /**
     * Kept from the last createUI call; it stays null when the intent carries no access_profile
     * list.
     */
    private var dataProvider: SelectProfileDataProvider? = null
    /**
     * Customer id taken from the tag of the last selected option; it is null until an option with
     * a String tag is picked, and confirming does nothing while it is null.
     */
    private var selectedCustomerId: String? = null
    /**
     * Set just before a token request and cleared by the first result handled, so a value
     * tokenData already holds, which LiveData delivers to a new observer, is ignored.
     */
    private var tokenRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fetchScreen()
    }

    /**
     * Create the following UI components
     *  - header
     *  - body
     *  - bottom buttons
     */
    private fun createUI(screenDTO: SBSScreenViewDTO) {
        // Without an access_profile list the provider stays null and none of the screen below is
        // rendered.
        val profiles: ArrayList<FoundationConfigurationDTO.AccessProfile>? =
            intent.getParcelableArrayListExtra("access_profile")
        // The customer id currently in the auth claims is handed to the provider together with the
        // profiles and the action callback.
        val dataProvider = profiles?.let {
            SelectProfileDataProvider(
                it,
                ::handleAction,
                null,
                customerId = SBSFoundation.auth.getClaim("customer_id"),
                onOptionSelected = { data ->
                    // The option's tag is the profile's customer id.
                    selectedCustomerId = (data as? SelectProfileDataProvider.AccessProfileOptionListData)?.getTag() as? String
                }
            )
        }
        this.dataProvider = dataProvider

        if (dataProvider != null) {
            // One factory builds both the body and the bottom views, so both share this provider
            // and its handleAction callback.
            val viewFactory = SBSFoundationViewModelFactory(this, dataProvider, FOUNDATION)
            val screenHeader = header
            if (null != screenHeader)
            {
                val headerModel = HeaderModel(FOUNDATION, screenHeader, this, screenDTO.header)
                headerModel.render()
                setupHeader()
            }

            // -------------------------BODY-------------------------
            val contents = screenDTO.contents
            // Existing views are cleared first, since screenData may deliver a screen more than
            // once.
            blurContainer?.removeAllViews()
            viewFactory.createViews(contents).apply {
                for (view in this) {
                    this@SelectProfileActivity.addToContent(view)
                    // Each body view is followed by a smaller spacer, so n views add 2n children.
                    this@SelectProfileActivity.addToContent(
                        this@SelectProfileActivity.createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.SMALLER)
                    )
                }
            }
            // ------------------------BOTTOM LAYOUT-------------------------
            screenDTO.bottomElements?.let {
                bottomLayout?.removeAllViews()
                viewFactory.createViews(it).apply {
                    for (view in this) {
                        addBottomView(view)
                    }
                }
            }
            // The loading indicator is hidden only after the header, body and bottom views are
            // built.
            setLoadingVisible(false)
        }
    }

    private fun fetchScreen() {
        // The observer is registered before loadData, and the !! relies on loadData publishing
        // only non-null screens.
        viewModel.screenData.observe(this, {
            createUI(it!!)
        })
        setLoadingVisible(true)
        viewModel.loadData()
    }

    override fun setBottomLayoutPadding(
            leftPadding: Int?,
            rightPadding: Int?,
            bottomPadding: Int?,
            topPadding: Int?
    ) {
        // Left and right values are dropped: null is passed for both, and only the bottom and top
        // padding reach the base class.
        super.setBottomLayoutPadding(null, null, bottomPadding, topPadding)
    }

    /**
     * Handle the actions after press buttons
     */
    private fun handleAction(string: String) {
        // The confirm action is handled here; any other string is treated as a routing action and
        // is ignored when no intent resolves for it.
        if (string == "select_profile_confirm") {
            if (selectedCustomerId != null) {
                updateToken()
            }
        } else {
            val intent = FoundationRoutingActionIntent(FOUNDATION).getIntent(this, string)
            if (intent != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Navigate to KYC screen
     */
    private fun navigateToKyc() {
        // Passes the launcher's isUserComingAfterOnboarding flag, which is false when absent, and
        // opens KYC with back navigation disabled.
        NavigationUtility.navigateToScreenWithDefaults(
            this,
            NavigationUtility.Screen.KYC,
            intent.getBooleanExtra("isUserComingAfterOnboarding", false),
            disableBackButton = true
        )
    }

    /**
     * Call API to update token
     */
    private fun updateToken() {
        val auth = SBSFoundation.auth
        // Choosing the profile whose customer id is already in the token only shows a toast, and
        // no request is made.
        if (auth.getClaim("customer_id") == selectedCustomerId) {
            showToast(FOUNDATION, "select_profile_toast_message")
        } else {
            // Earlier observers are removed so that repeated confirmations do not stack handlers
            // on the same LiveData.
            viewModel.tokenData.removeObservers(this)
            viewModel.tokenData.observe(this, {
                // Only a result for the request made below is handled.
                if (!tokenRequested) return@observe
                tokenRequested = false
                setLoadingVisible(false)
                // The second value of the pair is the success flag; the token in the first value
                // is not read here.
                if (it.second) {
                    navigateToKyc()
                } else {
                    showError(SBSErrorActivity.SBSErrorModel())
                }
            })
            setLoadingVisible(true)
            // The flag is set before the request starts, so the observer accepts the result this
            // request produces.
            tokenRequested = true
            viewModel.requestNewToken(SBSFoundation.auth, selectedCustomerId)
        }
    }
}
