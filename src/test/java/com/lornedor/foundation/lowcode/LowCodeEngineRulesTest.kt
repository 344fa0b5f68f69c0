/*
 * Checks the low-code engine against the app's raw files: the loaded configuration, the mapping
 * from action names to intents, how a button's action is dispatched, colour lookups from the raw
 * theme, and a navigation submenu. `Screen` collects the actions buttons hand to the screen.
 * `button()` builds an `SBSButton` from a one-element JSON description through the view factory,
 * on a fresh Material-themed activity. Started activities are read back from Robolectric's shadow
 * application or activity, which hand each start out only once.
 */
package com.lornedor.foundation.lowcode

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.session.texts
import com.lornedor.components.atoms.SBSButton
import com.lornedor.dbs.app.custom.billpayment.view.PayNewBillActivity
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSConfig
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.utility.parseJsonResource
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.navigation.NavigationActivity
import com.lornedor.foundation.trusteddevice.ui.ManageTrustedDevicesActivity
import com.lornedor.stubs.waitUntil
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules the low-code engine rests on, under the app's own start (the CDN stand-in answers 404,
 * so configuration, theme, screens and navigation come from the raw files).
 */
@RunWith(RobolectricTestRunner::class)
class LowCodeEngineRulesTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** A screen whose buttons report their actions. */
    private class Screen : ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider {
        // Each action name the screen receives is appended here in order.
        val actions = mutableListOf<String>()
        override val action: ActionCallback = { it: String -> actions += it }
    }

    private fun button(action: String): SBSButton {
        // Only the action varies between calls; variant "primary" and text "go" are fixed.
        val dto = Gson().fromJson("""{"type": "button", "identifier": "b", "props": {"variant": "primary", "text": "go", "action": "$action"}}""",
            SBSDesignElementDTO::class.java)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
            // Material widgets need a MaterialComponents theme, so it is set on the activity
            // before `setup` creates its views.
            it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        }.setup().get()
        return SBSFoundationViewModelFactory(activity, screen, LowCodeController.PACKAGE.FOUNDATION).createView(dto) as SBSButton
    }

    /**
     * Shared by every `button()` call in a test, so the test can read the actions its buttons
     * reported.
     */
    private val screen = Screen()

    @Test
    fun aNavigationReferenceOpensItsScreenBuiltFromTheRawFileWhenTheCdnAnswers404() {
        // The app's start loaded the configuration from the raw default (the CDN stand-in has none).
        assertEquals(Gson().toJson(app.parseJsonResource(R.raw.default_config, SBSConfig::class)), Gson().toJson(SBSFoundation.lowCodeConfig))

        // "share_app" resolves to the fragment host activity rather than to a screen of its own.
        val intent = FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(app, "share_app")!!
        assertEquals(FragmentHostActivity::class.java.name, intent.component!!.className)
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        // Waits for the localised title, so the check holds whatever language the strings resolve
        // to.
        waitUntil { LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.FOUNDATION, "share_app_title") in host.window.decorView.texts() }
        // The host holds exactly one fragment, and it is the share-app one.
        assertEquals("ShareAppFragment", host.supportFragmentManager.fragments.single().javaClass.simpleName)
    }

    @Test
    fun fixedActionsRouteToTheirScreensAndUnknownOnesToNothing() {
        val routing = FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
        assertEquals(ManageTrustedDevicesActivity::class.java.name, routing.getIntent(app, "manage_trusted_device")!!.component!!.className)
        // The number is passed unchanged into a `tel:` URI for `ACTION_DIAL`, keeping the leading
        // "+".
        val dial = routing.getIntent(app, "make_phone_call", "+251911000000")!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+251911000000", dial.dataString)
        // An unknown action yields null instead of an exception.
        assertNull(routing.getIntent(app, "no_such_action"))
    }

    @Test
    fun aButtonsCustomActionGoesToTheAppsActionProviderAndOthersToTheScreen() {
        button("bill-payment").buttonView.performClick()
        // "bill-payment" starts the bill payment screen and is not handed to the screen's
        // callback.
        assertEquals(PayNewBillActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(screen.actions.isEmpty())

        // "continue" goes to the screen's callback. The later null check shows it started nothing,
        // since the earlier start was already taken off the queue.
        button("continue").buttonView.performClick()
        assertEquals(listOf("continue"), screen.actions)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theRawThemeColoursPathsAndButtons() {
        // The expected colours are read from the raw theme file itself, so the test follows
        // whatever values that file holds.
        val theme = JSONObject(app.resources.openRawResource(R.raw.themeconfig_default).bufferedReader().readText())
        val primary = theme.getJSONObject("primary")
        val black = theme.getJSONObject("black").getString("black")
        val custom = theme.getJSONArray("custom").getJSONObject(0)
        assertEquals(Color.parseColor(primary.getString("primary600")), SBSColorMapper.getColor("primary.primary600"))
        // Paths are "group.shade"; custom colours add the entry's name, as in
        // "custom.<name>.custom50", taken here from the first custom entry.
        assertEquals(Color.parseColor(custom.getString("custom50")), SBSColorMapper.getColor("custom.${custom.getString("name")}.custom50"))
        // An unknown path or none at all gives the theme's black.
        assertEquals(Color.parseColor(black), SBSColorMapper.getColor("primary.nothing"))
        assertEquals(Color.parseColor(black), SBSColorMapper.getColor(null))

        // "buttonColor": "primary": a primary button takes the primary colour and the text onPrimary.
        val view = button("continue").buttonView
        assertEquals(Color.parseColor(primary.getString("primary")),
            view.backgroundTintList!!.getColorForState(intArrayOf(android.R.attr.state_enabled), 0))
        assertEquals(Color.parseColor(primary.getString("onPrimary")), view.currentTextColor)
    }

    @Test
    fun aSubmenuOfTheAppsNavigationListsItsChildrenAndRoutesThemToTheirScreens() {
        // `getAppNavigation` suspends, so `runBlocking` waits for it; null would mean the
        // navigation file gave nothing.
        val navigation = runBlocking { LowCodeController.getAppNavigation(R.raw.banking_app_navigation, app) }!!
        // Flattens the top-level menus with their direct children and takes the first entry that
        // has children of its own.
        val more = navigation.menus.flatMap { listOf(it) + it.children.orEmpty() }.first { !it.children.isNullOrEmpty() }
        val destination = ApplicationConfiguration.getInstance().navigationDestination
        // The default intent for a submenu opens `NavigationActivity`, which lists its children.
        val intent = destination.getDefaultIntent(more, app)!!
        val activity = Robolectric.buildActivity(NavigationActivity::class.java, intent).setup().get()
        // Idling lets the list of children render before a row is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        val child = more.children!!.first { it.actionType == "screen" }
        // Child titles are localisation keys, translated through the destination's package before
        // the tap looks them up.
        val title = LocalizationUtils.getLocalizedString(destination.getPackageName(), child.title)
        SignIn.clickText(activity, title)
        // The tap must start the same component the destination builds for that child directly.
        assertEquals(destination.getNavigationIntent(child, app)!!.component, shadowOf(activity).nextStartedActivity.component)
    }
}
