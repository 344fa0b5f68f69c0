/*
 * Shows a low-code alert screen chosen by the resource id and screen name in the launching intent,
 * and turns its button actions into navigation that closes this screen. onCreate copies the extras
 * into fields, then initBase loads the screen in a lifecycle coroutine and hands it to
 * dispatchScreen. dispatchScreen builds the content views with the translation map and wires each
 * bottom button to handleAction. Leaving the screen, by a button or by back press, goes through
 * handleAction, which starts the next activity and then finishes this one. The fields must be
 * filled before initBase runs, because it loads nothing while resourceId or screenName is null.
 */
package com.lornedor.banking.application.banking.designElements.screenalert

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.coroutineScope
import com.lornedor.banking.application.banking.dashboard.view.BankingDashboardActivity
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableCompat
import com.lornedor.banking.core.banking.payees.controller.ScreenAlertButtonDataProvider
import com.lornedor.banking.core.banking.payees.controller.ScreenAlertDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.view.createSpace
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ScreenAlertActivity : MainActivity() {
    /**
     * Raw resource id given to loadScreen; getInt returns 0 when the key is absent, so this stays
     * null only when the intent carries no extras at all.
     */
    private var resourceId: Int? = null
    /**
     * The whole incoming bundle is kept so a PAYMENT_DETAILS action can pass it on to the next
     * screen.
     */
    private var extras: Bundle? = null
    private var screenName: String? = null
    @Suppress("UNCHECKED_CAST")
    private var translations: HashMap<String, String>? = null


    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing dashboard or future-transfers activity to the
     * front instead of stacking a new copy above it.
     */
    private fun handleAction(action: String) {

        if (action == RoutingActionIntent.ACTION.PAYMENT_OVERVIEW.actionName){
            val intent : Intent = BankingDashboardActivity.createIntent(this)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }else if(action == RoutingActionIntent.ACTION.FUTURE_TRANSFERS_SCREEN.actionName){
            val nextScreen = RoutingActionIntent.getIntent(this, action)
            nextScreen?.apply {
                flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(this)
            }
        }
        else{
            val nextScreen = RoutingActionIntent.getIntent(this, action)
            // An action unknown to RoutingActionIntent gives a null intent, so nothing starts, but
            // the activity still finishes below.
            nextScreen?.let {
                if (action == RoutingActionIntent.ACTION.PAYMENT_DETAILS.actionName){
                    extras?.apply {
                        // The flag is written into the kept bundle, which is then copied onto the
                        // next intent; with no extras, the next screen starts without it.
                        putBoolean("key_comes_from_success_activity", true)
                    }?.run {
                        it.putExtras(this)
                    }
                    startActivity(it)
                } else {
                    if (action == RoutingActionIntent.ACTION.HOME_SCREEN.actionName)
                        // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return
                        // into this flow.
                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(it)
                }
            }
        }
        // Runs on every path, so this screen never stays open after handling an action.
        finishAfterTransition()
    }

    /**
     * Content and buttons use separate factories: one resolves texts from the translations, the
     * other calls handleAction when a button fires.
     */
    private fun dispatchScreen(screenDTO: SBSScreenViewDTO?) {
        val viewFactory = BankingViewModelFactory(this, ScreenAlertDataProvider(translations))
        val bottomFactory = BankingViewModelFactory(this, ScreenAlertButtonDataProvider(::handleAction))
        // A section missing from the DTO leaves its existing views untouched, and a null screen
        // only hides the loader.
        screenDTO?.contents?.let { items ->
            blurContainer?.removeAllViews()
            viewFactory.createViews(items).forEach(::addToContentContainer)
        }
        screenDTO?.bottomElements?.let { items ->
            bottomLayout?.removeAllViews()
            bottomFactory.createViews(items).forEach {
                addBottomView(it)
                // A spacer follows every button, including the last one.
                addBottomView(createSpace())
            }
        }
        setLoadingVisible(false)
    }

    private fun initBase(): Unit {
        hideAppBar()

        resourceId?.let { model ->
            screenName?.let { name ->
                lifecycle.coroutineScope.launch {
                    setLoadingVisible(true)
                    // The result is awaited at once, so dispatchScreen runs only after loading
                    // ends, in the same lifecycle scope.
                    val deferredScreen = async {
                        BankingLowcodeHelper.loadScreen(model, name, this@ScreenAlertActivity)
                    }
                    dispatchScreen(deferredScreen.await())
                }
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let { extras ->
            this.extras = extras
             resourceId = extras.getInt("screen_resource_default_id")
            screenName = extras.getString("screen_name")
            // A stored value that is not a HashMap gives null here instead of throwing.
            translations = extras.getSerializableCompat("extra_translation_text", HashMap::class.java) as? HashMap<String, String>
        }
        initBase()
        // Back press is routed to the home screen rather than popping to the previous activity.
        onBackPressedDispatcher.addCallback(this,  object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleAction(RoutingActionIntent.ACTION.HOME_SCREEN.actionName)
            }
        })
        screenName?.let {
            trackEvent(it)
        }
    }

    companion object {}
}
