/*
 * Builds low-code screens from JSON through `SBSFoundationViewModelFactory` on a Material-themed
 * activity, then checks the resulting views. The checks cover texts after localisation, actions
 * reaching the data provider, form values going in and out, and rows in `RowDetailListAdapter`.
 * `Provider` implements each data-provider interface these element kinds ask for, recording
 * actions, toggle states and option selections. `render` makes the views the activity's content
 * and drains the main looper; `find` walks the view tree by type. Further tests cover a missing
 * drawable, missing props, empty mappings, each kind in the app's raw screen files, adapter
 * updates and rebinding, and an amount one above its maximum.
 */
package com.lornedor.foundation.lowcode

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.lornedor.stubs.session.texts
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.molecules.SBSStaticList
import com.lornedor.components.molecules.SBSStickyButton
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.controller.SearchRowDetailListDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetailListAdapter
import com.lornedor.foundation.data.network.entity.lowcode.props.RowDetailItemTemplate
import com.lornedor.foundation.data.network.entity.lowcode.props.TextFieldProps
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.OptionListDataProvider
import com.lornedor.foundation.lowcode.controller.SBSToggleDataProvider
import com.lornedor.foundation.lowcode.controller.TextAreaDataProvider
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.validateTextField

/**
 * A screen holding the element kinds the app's raw screens use renders into views with its
 * (translated) texts, and its actions reach the data provider.
 */
@RunWith(RobolectricTestRunner::class)
class LowCodeScreenRenderTest {

    /**
     * Seven content elements, the last of an unknown type, plus one two-button sticky element at
     * the bottom. Texts are localisation keys, and only some of them are translated by the test.
     */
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

    /** Records every action the screen sends; gives the options the option kinds ask for. */
    private class Provider : TextAreaDataProvider(), ActionScreenDataProvider, StickyButtonActionDataProvider,
        RowDetailDataProvider, SearchRowDetailListDataProvider, OptionListDataProvider, SBSToggleDataProvider, DropdownDataProvider {
        // One list for all three action callbacks and the option and dropdown selections, so its
        // order is the order in which they fired.
        val actions = mutableListOf<String>()
        val toggles = mutableMapOf<String, Boolean>()
        // Drives the options list's selection;
        // `formKindsTakeAndGiveTheirValuesAndRequiredOnesBlockAnEmptyForm` sets a value here
        // rather than tapping an option.
        val optionState = MutableLiveData<String>()
        override val action: ActionCallback = { it: String -> actions += it }
        override val topButtonAction: ActionCallback = { it: String -> actions += it }
        override val bottomButtonAction: ActionCallback = { it: String -> actions += it }
        // Field values pushed by the views are ignored.
        override fun setFieldValue(identifier: String, value: Any) {}
        // Whatever the mappings, this returns one row with footer "Account" and unit "1234", the
        // two strings the render test looks for.
        override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail> =
            arrayListOf(RowDetail().apply { footer = "Account"; unit = "1234" })
        // For example, 5 gives "max 5".
        override fun getCharacterCountText(currentCharacterCount: Int): String = "max $currentCharacterCount"
        // Ignores the query and returns the same single row.
        override fun searchRows(search: String): ArrayList<RowDetail> = createRowDetails(emptyList())
        override fun getSearchQuery(): String = ""
        override fun getLoadMoreCallback(): () -> Unit = {}
        override fun getTitleLiveData(): LiveData<*>? = null
        override fun getStateLiveData(): LiveData<*> = optionState
        // Records each selected option as "option:" followed by its title.
        override fun getSelectionAction(): ActionCallback = { it: OptionListModel.OptionListData -> actions += "option:" + it.getTitle() }
        // The provider offers no options; the options-list element in `formJson` lists its own in
        // props.
        override fun getOptions(): List<*>? = null
        // Keeps the latest status per identifier, so the map can be compared whole.
        override fun setToggleStatus(identifier: String, status: Boolean) { toggles[identifier] = status }
        // Two items, where `contentDescription` holds the value ("mr"/"ms") and `showLabel` and
        // `filterLabel` hold the label.
        override fun getDropdownOptions(identifier: String): List<AutoCompleteItem> = listOf("mr" to "Mr", "ms" to "Ms").map {
            AutoCompleteItem().apply { contentDescription = it.first; showLabel = it.second; filterLabel = it.second }
        }
        // Records a dropdown choice as "select:" followed by its value.
        override fun selectOption(identifier: String, option: AutoCompleteItem) { actions += "select:" + option.contentDescription }
    }

    /**
     * JUnit creates a new test instance per test, so each test gets its own activity, themed
     * before setup for the Material widgets.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
        it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
    }.setup().get()

    /**
     * Replaces the activity's content with the views stacked vertically, then idles the looper so
     * posted layout work runs.
     */
    private fun render(views: List<View>): LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        views.forEach { addView(it) }
        activity.setContentView(this)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first, parents before children, and it includes the view itself. A matching view's own
     * children are not searched, so nested matches inside a match are not returned.
     */
    private fun <T : View> find(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), type) }
        else -> emptyList()
    }

    @Test
    fun everyKindRendersWithItsTextsAndActionsReachTheProvider() {
        // Only these three keys get translations. Others, such as "screen_title", stay
        // untranslated, which the assertions do not depend on.
        LocalizationUtils.setPrimaryStrings(
            LowCodeController.PACKAGE.FOUNDATION,
            JSONObject(mapOf("welcome_title" to "Welcome", "continue_button" to "Continue", "confirm_button" to "Confirm"))
        )
        val screen = Gson().fromJson(screenJson, SBSScreenViewDTO::class.java)
        val provider = Provider()
        val factory = SBSFoundationViewModelFactory(activity, provider, LowCodeController.PACKAGE.FOUNDATION)

        // Seven content elements minus the unknown kind gives the six views counted below.
        val contents = factory.createViews(screen.contents)
        // The unknown kind builds nothing; every known kind builds one view, in order.
        assertEquals(6, contents.size)
        // Bottom elements go after the contents in the same tree, so `find` also reaches the
        // sticky button.
        val root = render(contents + factory.createViews(screen.bottomElements.orEmpty()))

        val shown = root.texts()
        assertTrue(shown.toString(), "Welcome" in shown)
        // "Account" and "1234" can only come from `createRowDetails`, so the row-detail list did
        // ask the provider for its rows.
        assertTrue(shown.toString(), "Account" in shown && "1234" in shown)

        val buttons = find(root, SBSButton::class.java)
        // The button is found by its translated label, which also shows the key "continue_button"
        // was localised.
        buttons.first { it.text == "Continue" }.buttonView.performClick()
        // Exactly one sticky element is built from `bottom_elements`.
        assertEquals(1, find(root, SBSStickyButton::class.java).size)
        // "Confirm" is the sticky element's top button, found among the `SBSButton` views inside
        // it.
        buttons.first { it.text == "Confirm" }.buttonView.performClick()
        // Lets any work the click posted to the main looper run before the actions are compared.
        shadowOf(Looper.getMainLooper()).idle()
        // Content button first, then the sticky top button, matching the click order; the action
        // names come from the JSON, not from the labels.
        assertEquals(listOf("continue", "confirm"), provider.actions)
    }

    /**
     * Eight form kinds, each with an attribute or tag name that becomes its key in the collected
     * values. All are required except the toggle, which has no such flag.
     */
    private val formJson = """
    [
      {"type": "text-input", "identifier": "name", "props": {"attribute": "name", "default_error_text": "required", "label": "name_label",
        "hint": "", "placeholder": "", "optional": false, "disabled": false, "inline": false, "should_focus": false, "type": "string"}},
      {"type": "date-picker", "identifier": "start_date", "props": {"attribute": "start_date", "default_error_text": "required",
        "disabled": false, "hint": "", "inline": false, "label": "start_label", "optional": false, "placeholder": "",
        "should_focus": false, "type": "date", "past_date": true, "future_date": false}},
      {"type": "toggle", "identifier": "us_resident", "props": {"label": "us_resident", "attribute": "us_resident"}},
      {"type": "checkbox-input", "identifier": "consents", "props": {"label": "consents", "tag": "consents", "hint": "",
        "position": "left", "is_required": true}},
      {"type": "text-area", "identifier": "content", "props": {"attribute": "content", "label": "message_label", "hint": "",
        "placeholder": "", "error_text": "required", "max_length": 200, "max_lines": 5, "optional": false}},
      {"type": "fullscreen-dropdown", "identifier": "salutation", "props": {"label": "salutation", "attribute": "salutation",
        "type": "salutation", "placeholder": "choose", "overlay_title": "salutation", "default_error_text": "required", "optional": false}},
      {"type": "options-list", "identifier": "range", "props": {"attribute": "date_range", "optional": false,
        "item_template": {"row1": {"typography": "calloutRegular"}}, "options": ["last_7_days", "last_30_days"]}},
      {"type": "app-pin-input", "identifier": "app_pin", "props": {"attribute": "app_pin", "default_error_text": "app_pin_required",
        "app_pin_items": [{"attribute": "pin", "label": "create_app_pin_label"}]}}
    ]
    """.trimIndent()

    @Test
    fun formKindsTakeAndGiveTheirValuesAndRequiredOnesBlockAnEmptyForm() {
        // Only the toggle's label is translated, so its shown text proves the label went through
        // localisation.
        LocalizationUtils.setPrimaryStrings(LowCodeController.PACKAGE.FOUNDATION, JSONObject(mapOf("us_resident" to "US resident")))
        val elements = Gson().fromJson(formJson, Array<SBSDesignElementDTO>::class.java).toList()
        val provider = Provider()
        val views = SBSFoundationViewModelFactory(activity, provider, LowCodeController.PACKAGE.FOUNDATION).createViews(elements)
        // Every element in `formJson` is a known kind and builds exactly one view.
        assertEquals(elements.size, views.size)
        val root = render(views)
        assertTrue("US resident" in root.texts())

        // Required fields still empty: the form gives nothing.
        assertNull(provider.collectFormValues())

        // Values are pushed into the views by key. The toggle and checkbox get the string "true"
        // and come back below as Boolean true.
        provider.setFormValues(JSONObject(mapOf("name" to "Abebe", "start_date" to "01/02/2020", "us_resident" to "true",
            "consents" to "true", "content" to "Hello", "salutation" to "ms")))
        // The option is chosen through the state LiveData rather than a tap; idling delivers it to
        // the list.
        provider.optionState.value = "last_30_days"
        shadowOf(Looper.getMainLooper()).idle()
        // Validation is off for this read, so only the values are compared; the app PIN input is
        // given no value in this test.
        val values = provider.collectFormValues(isValidationRequired = false)!!
        assertEquals("Abebe", values.get("name"))
        assertEquals("01/02/2020", values.get("start_date"))
        assertEquals(true, values.get("us_resident"))
        assertEquals(true, values.get("consents"))
        assertEquals("Hello", values.get("content"))
        assertEquals("ms", values.get("salutation"))
        // Setting the toggle through the form values also reported it through `setToggleStatus`.
        assertEquals(mapOf("us_resident" to true), provider.toggles)
        // Setting the state also fired the selection callback, with the raw option string as its
        // title.
        assertTrue(provider.actions.toString(), "option:last_30_days" in provider.actions)
    }

    @Test
    fun aLocalImageNamingNoDrawableBuildsAnEmptyImage() {
        val image = Gson().fromJson("""{"type": "image", "identifier": "i", "props": {"image_source":
            {"image_source_type": "local", "value": "no_such_drawable"}, "image_type": "other"}}""", SBSDesignElementDTO::class.java)
        // A local image naming no drawable still builds a view instead of failing.
        val view = SBSFoundationViewModelFactory(activity, Provider(), LowCodeController.PACKAGE.FOUNDATION).createView(image)!!
        // The built view holds exactly one `ImageView`, and it has no drawable.
        assertNull(find(view, android.widget.ImageView::class.java).single().drawable)
    }

    @Test
    fun anInfoPanelListWithoutPropsBuildsItsView() {
        // The element has no "props" key at all, yet the factory still returns a view.
        val list = Gson().fromJson("""{"type": "info-panel-list", "identifier": "p"}""", SBSDesignElementDTO::class.java)
        assertTrue(SBSFoundationViewModelFactory(activity, Provider(), LowCodeController.PACKAGE.FOUNDATION).createView(list) != null)
    }

    @Test
    fun everyBuiltInKindInTheAppsRawScreensBuildsItsView() {
        val factory = SBSFoundationViewModelFactory(activity, Provider(), LowCodeController.PACKAGE.FOUNDATION)
        val failures = mutableListOf<String>()
        // Each `R.raw` field holds a resource id, which is read by reflection and keyed by its
        // entry name.
        com.lornedor.foundation.R.raw::class.java.fields.map { activity.resources.getResourceEntryName(it.getInt(null)) to it.getInt(null) }
            .toMap().forEach { (name, id) ->
                val screen = runCatching {
                    // Raw files that do not parse as a screen are skipped. Files that parse but
                    // lack contents or bottom elements add nothing, because of `orEmpty`.
                    Gson().fromJson(activity.resources.openRawResource(id).bufferedReader().readText(), SBSScreenViewDTO::class.java)
                }.getOrNull() ?: return@forEach
                (screen.contents.orEmpty() + screen.bottomElements.orEmpty())
                    // A carousel builds its pages only inside its SBSCarouselContainer host activity.
                    .filter { DesignElementType.fromTypeName(it.type) !in listOf(null, DesignElementType.CAROUSEL_VIEW) }
                    .forEach { element ->
                        runCatching { factory.createView(element)!! }.onFailure { failures += "$name ${element.type}: $it" }
                    }
            }
        // The message lists every failure, one per line.
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }

    @Test
    fun rowsAddedWithoutClearingFollowTheShownOnes() {
        val adapter = RowDetailListAdapter(arrayListOf(RowDetail().apply { footer = "Account" }),
            Gson().fromJson("{}", RowDetailItemTemplate::class.java), activity, null, null, null, null, null, null)
        val root = render(listOf(RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }))
        // With `false`, the new row is appended instead of replacing the list.
        adapter.updateItems(arrayListOf(RowDetail().apply { footer = "Savings" }), false)
        // Lays the list out at once; no layout pass runs on its own here after the update.
        root.measure(0, 0)
        // `measure(0, 0)` passes UNSPECIFIED specs, so the root takes its content's size, and the
        // layout then uses that size.
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        // The original row comes first, followed by the appended one.
        assertEquals(listOf("Account", "Savings"), root.texts())
    }

    @Test
    fun aRowMovedByAnInsertReportsItsCurrentPosition() {
        val tapped = mutableListOf<Int>()
        val adapter = RowDetailListAdapter(arrayListOf(RowDetail().apply { footer = "Account" }),
            Gson().fromJson("{}", RowDetailItemTemplate::class.java), activity, null, null, null, null, null) { _, at -> tapped += at }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        val root = render(listOf(list))
        // With `true`, the list is replaced. Savings now comes first, and the same Account row
        // object moves from position 0 to position 1.
        adapter.updateItems(arrayListOf(RowDetail().apply { footer = "Savings" }, adapter.rowDetailList[0]), true)
        root.measure(0, 0)
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        (list.findViewHolderForAdapterPosition(1) as RowDetailListAdapter.RowDetailListViewHolder).endAccessoryImage.performClick()
        // The tap reports 1, the row's position after the insert, not the 0 it had when first
        // bound.
        assertEquals(listOf(1), tapped)
    }

    @Test
    fun aRowWithoutIconsBoundIntoARecycledRowWithIconsShowsNone() {
        // The first row sets title and description, while the second sets neither.
        val adapter = RowDetailListAdapter(arrayListOf(RowDetail().apply { footer = "Account"; title = "chevron_right"; description = "home" },
            RowDetail().apply { footer = "Savings" }),
            Gson().fromJson("{}", RowDetailItemTemplate::class.java), activity, null, null, null, null, null, null)
        // A holder made directly, with a plain `LinearLayout` as parent and view type 0; no
        // RecyclerView is needed.
        val holder = adapter.onCreateViewHolder(LinearLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        // Rebinding the same holder from row 0 to row 1 mimics recycling.
        adapter.onBindViewHolder(holder, 1)
        // After rebinding, both the end accessory and the view with id L0 must be GONE, so nothing
        // set for row 0 is left behind.
        assertEquals(listOf(View.GONE, View.GONE),
            listOf(holder.endAccessoryImage.visibility, holder.view.findViewById<View>(com.lornedor.foundation.R.id.L0).visibility))
    }

    @Test
    fun aStaticListWithAnEmptyMappingsListBuildsItsView() {
        val element = Gson().fromJson("""{"type": "static-list", "identifier": "sl", "props": {}, "mappings": []}""", SBSDesignElementDTO::class.java)
        // Uses the library's own `DataProvider` rather than the test `Provider`.
        val factory = SBSFoundationViewModelFactory(activity, DataProvider(LowCodeController.PACKAGE.FOUNDATION), LowCodeController.PACKAGE.FOUNDATION)
        // An empty mappings list still yields an `SBSStaticList`.
        assertTrue(factory.createView(element) is SBSStaticList)
    }

    @Test
    fun aTenDigitAmountJustAboveTheMaxBoundIsRejected() {
        val props = Gson().fromJson("""{"max_value": "1000000000"}""", TextFieldProps::class.java)
        // The maximum arrives as the string "1000000000"; "1000000001" exceeds it by one, so
        // validation as a "float" field must fail.
        assertFalse(validateTextField("1000000001", "float", props, LowCodeController.PACKAGE.FOUNDATION, SBSTextField(activity, null), "Amount"))
    }
}
