package com.lornedor.foundation.lowcode

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.molecules.SBSStickyButton
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A screen holding the element kinds the app's raw screens use renders into views with its
 * (translated) texts, and its actions reach the data provider.
 */
@RunWith(RobolectricTestRunner::class)
class LowCodeScreenRenderTest {

    private val screenJson = """
    {
      "header": {"identifier": "h", "title": {"type": "text", "text": "screen_title"}},
      "contents": [
        {"type": "label", "identifier": "l", "props": {"variant": "title", "text": "welcome_title"}},
        {"type": "space", "identifier": "s", "props": {"size": "big"}},
        {"type": "text-input", "identifier": "name", "props": {"attribute": "name", "default_error_text": "required",
          "detect_action_enabled": false, "disabled": false, "hint": "name_hint", "inline": false, "label": "name_label",
          "optional": false, "placeholder": "name_placeholder", "should_focus": false, "type": "string"}},
        {"type": "divider", "identifier": "d", "props": {}},
        {"type": "row-detail-list", "identifier": "rows", "props": {"header_title": "details_title", "item_template": {}},
          "mappings": [{"type": "row", "fields": []}]},
        {"type": "button", "identifier": "b", "props": {"variant": "primary", "text": "continue_button", "action": "continue"}},
        {"type": "not-a-kind", "identifier": "x", "props": {}}
      ],
      "bottom_elements": [
        {"type": "sticky-button", "identifier": "sb", "props": {"variant": "two", "transparent": false, "attributes": {
          "topButton": {"variant": "primary", "text": "confirm_button", "action": "confirm"},
          "bottomButton": {"variant": "secondary", "text": "cancel_button", "action": "cancel"}}}}
      ]
    }
    """.trimIndent()

    /** Records every action the screen sends. */
    private class Provider : SBSFormScreenDataProvider(), ActionScreenDataProvider, StickyButtonActionDataProvider,
        RowDetailDataProvider {
        val actions = mutableListOf<String>()
        override val action: ActionCallback = { it: String -> actions += it }
        override val topButtonAction: ActionCallback = { it: String -> actions += it }
        override val bottomButtonAction: ActionCallback = { it: String -> actions += it }
        override fun setFieldValue(identifier: String, value: Any) {}
        override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail> =
            arrayListOf(RowDetail().apply { footer = "Account"; unit = "1234" })
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
        it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
    }.setup().get()

    private fun render(views: List<View>): LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        views.forEach { addView(it) }
        activity.setContentView(this)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> find(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun everyKindRendersWithItsTextsAndActionsReachTheProvider() {
        LocalizationUtils.setPrimaryStrings(
            LowCodeController.PACKAGE.FOUNDATION,
            JSONObject(mapOf("welcome_title" to "Welcome", "continue_button" to "Continue", "confirm_button" to "Confirm"))
        )
        val screen = Gson().fromJson(screenJson, SBSScreenViewDTO::class.java)
        val provider = Provider()
        val factory = SBSFoundationViewModelFactory(activity, provider, LowCodeController.PACKAGE.FOUNDATION)

        val contents = factory.createViews(screen.contents)
        // The unknown kind builds nothing; every known kind builds one view, in order.
        assertEquals(6, contents.size)
        val root = render(contents + factory.createViews(screen.bottomElements.orEmpty()))

        val shown = texts(root)
        assertTrue(shown.toString(), "Welcome" in shown)
        assertTrue(shown.toString(), "Account" in shown && "1234" in shown)

        val buttons = find(root, SBSButton::class.java)
        buttons.first { it.text == "Continue" }.buttonView.performClick()
        assertEquals(1, find(root, SBSStickyButton::class.java).size)
        buttons.first { it.text == "Confirm" }.buttonView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("continue", "confirm"), provider.actions)
    }
}
