/*
 * Exercises the component library's atoms and molecules inside one AppCompatActivity per test,
 * themed with Material Components so widgets that need that theme can inflate. Most tests pass a
 * view through shown, which sets it as content, drains the main looper, measures it at a fixed
 * width of 1080 pixels and draws it onto a bitmap, so any failure in inflation, layout or drawing
 * is thrown. The other tests build views from attribute sets, send touches or clicks, or show
 * fragments through the activity's fragment manager, and they drain the looper before checking.
 */
package com.lornedor.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.lornedor.components.atoms.*
import com.lornedor.components.molecules.*
import com.lornedor.foundation.view.MainNestedScrollView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    /**
     * The theme is set on the activity before setup runs its create step, because views inflated
     * later read their attributes from that theme.
     */
    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
        it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
    }.setup().get()

    /** Shows the view as the activity's content, lays it out and draws it; returns it. */
    private fun <V : View> shown(view: V): V {
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        // The width is exact and the height unbounded, so each view takes its natural height; that
        // height may be zero, which is why the bitmap height is raised to at least 1, since
        // Bitmap.createBitmap refuses zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Only the width is checked, because a view with no content may measure to zero height
        // under an unbounded spec.
        assertTrue("${view.javaClass.simpleName} has no size", view.width > 0)
        view.draw(Canvas(Bitmap.createBitmap(view.width, maxOf(view.height, 1), Bitmap.Config.ARGB_8888)))
        return view
    }

    @Test
    fun inflatesARowDetailFromTheAttachmentLayout() {
        // Inflated with a null parent, the root has no layout params; setContentView in shown
        // supplies them.
        val root = LayoutInflater.from(activity).inflate(R.layout.a, null)
        val row = shown(root).findViewById<SBSRowDetail>(R.id.a)
        assertNotNull(row.findViewById<SBSDivider>(R.id.m0))
    }

    @Test
    fun everyAtomAndMoleculeInflatesAndDraws() {
        // Each entry is a factory, so each view is built with the themed activity only when its
        // turn comes; SBSTabLayout's constructor takes an extra leading argument, passed null
        // here.
        val views: List<(Context) -> View> = listOf(
            { SBSButton(it, null) }, { SBSButtonIcon(it, null) }, { SBSHeader(it, null) }, { SBSTextView(it, null) },
            { SBSLink(it, null) }, { SBSPanel(it, null) }, { SBSDivider(it, null) }, { SBSTabLayout(null, it, null) },
            { SBSCarouselView(it, null) }, { SBSBottomNavigationView(it, null) }, { SBSLinearProgressBar(it, null) },
            { SBSProgressIndicator(it, null) }, { SBSLargeRowSeparateAction(it, null) }, { SBSImageView(it, null) },
            { SBSTextField(it, null) }, { SBSTextArea(it, null) }, { SBSDropdown(it, null) }, { SBSAutoCompletePicker(it, null) },
            { SBSSearchInput(it, null) }, { SBSDatePicker(it, null) }, { SBSCheckbox(it, null) }, { SBSRadioButton(it, null) },
            { SBSRadioGroup(it, null) }, { SBSToggle(it, null) }, { SBSChip(it, null) }, { SBSInformationPanel(it, null) },
            { SBSStickyButton(it, null) }, { SBSPanelButton(it, null) }, { SBSRowDetail(it, null) }, { SBSRowLarge(it, null) },
            { SBSRowInbox(it, null) }, { SBSTableView(it, null) }, { SBSMessage(it, null) }, { SBSStaticList(it, null) },
            { SBSUILabel(it, null) }, { SBSSingleLineItemView(it, null) })
        // Every component must inflate, measure to a non-zero width at 1080 pixels and draw
        // without throwing.
        views.forEach { shown(it(activity)) }
    }

    @Test
    fun dialogsShow() {
        SBSBottomSheetFragment().apply { setTitle("Accounts") }.show(activity.supportFragmentManager, "sheet")
        SBSFullScreenOverlay.create(ConstraintLayout(activity)) { it.setTitle("Overlay") }
            .show(activity.supportFragmentManager, "overlay")
        shadowOf(Looper.getMainLooper()).idle()
        // show commits its transactions later, so both fragments are counted only after the looper
        // has run those commits.
        assertEquals(2, activity.supportFragmentManager.fragments.size)
    }

    @Test
    fun sheetShowsItsContentAgainAfterBeingDismissed() {
        val sheet = SBSBottomSheetFragment()
        val content = android.widget.TextView(activity).apply { text = "Savings" }
        // The same sheet and the same content view are shown twice, each time after a dismissal;
        // the content must be attached to a window both times, and idling after each dismiss lets
        // the removal finish before the next show.
        repeat(2) {
            sheet.showWithContent(content, activity.supportFragmentManager, "sheet")
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(content.isAttachedToWindow)
            sheet.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun textFieldShowsItsLabelHintAndError() {
        val field = shown(SBSTextField(activity, null))
        field.setTextLabel("IBAN")
        field.setTextHint("Your account number")
        field.setError("Invalid IBAN")
        val label = field.findViewById<SBSTextView>(R.id.X0)
        val error = field.findViewById<SBSTextView>(R.id.T0)
        assertEquals("IBAN", label.text.toString())
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals("Your account number", field.findViewById<SBSTextView>(R.id.U0).text.toString())
        assertEquals("Invalid IBAN", error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(field.isInErrorState())
        field.clearError()
        assertFalse(field.isInErrorState())
    }

    @Test
    fun disabledDropdownStillDraws() {
        val dropdown = SBSDropdown(activity, null)
        dropdown.isEnabled = false
        assertFalse(shown(dropdown).isEnabled)
    }

    @Test
    fun dropdownListsItsOptionsAndShowsTheChosenOne() {
        val dropdown = shown(SBSDropdown(activity, null))
        dropdown.setDropdownList(arrayListOf("Savings", "Current"))
        val field = dropdown.findViewById<TextInputEditText>(R.id.R0)
        field.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric keeps the last PopupWindow shown; its content is either the ListView itself
        // or a container whose first child is the list, so both shapes are accepted.
        val content = shadowOf(activity.application).latestPopupWindow.contentView
        val list = content as? ListView ?: (content as android.view.ViewGroup).getChildAt(0) as ListView
        assertEquals(2, list.adapter.count)
        assertEquals("Current", list.adapter.getItem(1).toString())
        // A click on position 1 with a null view must set the selected position to 1 and write
        // "Current" into the field.
        list.performItemClick(null, 1, 1)
        assertEquals(1, dropdown.getSelectedItemPosition())
        assertEquals("Current", field.text.toString())
    }

    @Test
    fun disabledButtonIgnoresTapsAndEnabledOneTakesThem() {
        val button = shown(SBSButton(activity, null))
        var taps = 0
        button.setOnClickListener { taps++ }
        fun tap() {
            // A tap is a DOWN then an UP at (5, 5), sent to the inner buttonView rather than the
            // outer SBSButton; the counter shows whether the listener set on SBSButton fires.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                button.buttonView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, 5f, 0))
            }
            // A view runs its click on ACTION_UP by posting it to the looper, so the counter is
            // read only after idling.
            shadowOf(Looper.getMainLooper()).idle()
        }
        button.isEnabled = false
        tap()
        assertEquals(0, taps)
        button.isEnabled = true
        tap()
        assertEquals(1, taps)
    }

    @Test
    fun disabledIconButtonIgnoresTaps() {
        val button = shown(SBSButtonIcon(activity, null))
        var taps = 0
        button.setOnClickListener { taps++ }
        button.isEnabled = false
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, 5f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, taps)
    }

    @Test
    fun iconButtonWithoutAStyleAttributeGetsThePrimaryStyle() {
        val button = shown(SBSButtonIcon(activity, null))
        // Dispatching a global layout runs any layout listener the button registered, after which
        // its background must be a GradientDrawable.
        button.viewTreeObserver.dispatchOnGlobalLayout()
        assertTrue(button.background is android.graphics.drawable.GradientDrawable)
    }

    @Test
    fun scrollViewKeepsAChildWithANestedListAsHighAsItsViewport() {
        listOf(SBSNestedScrollView(activity, null), MainNestedScrollView(activity, null)).forEach {
            val list = RecyclerView(activity).apply {
                tag = "nestedRecyclerView"
                layoutManager = LinearLayoutManager(activity)
                // 20 rows of 100 pixels give 2000 pixels of content, far more than the 600 pixel
                // viewport measured below.
                adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun getItemCount() = 20
                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                        object : RecyclerView.ViewHolder(View(activity).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) }) {}
                }
            }
            val child = LinearLayout(activity).apply { addView(list) }
            it.addView(child)
            it.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
            )
            // The child must measure exactly to the 600 pixel viewport height, neither the 2000
            // pixels of list content nor zero.
            assertEquals(600, child.measuredHeight)
        }
    }

    @Test
    fun messageDeclaredInALayoutInflatesWithItsHeader() {
        // The attribute set stands in for an XML declaration; createView with a null prefix takes
        // the full class name and calls the same two-argument constructor that layout inflation
        // uses.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.messageHeader, "Welcome").build()
        val message = LayoutInflater.from(activity).createView(activity, SBSMessage::class.java.name, null, attrs)
        assertEquals("Welcome", shown(message!!).findViewById<SBSTextView>(R.id.i1).text.toString())
    }

    @Test
    fun reEnabledRadioButtonGetsItsEnabledTintBack() {
        val radio = SBSRadioButton(activity, null)
        // Only the default colour of the tint list is compared, once before disabling and once
        // after enabling again.
        val enabledTint = radio.radioButtonMaterial.buttonTintList?.defaultColor
        radio.isEnabled = false
        radio.isEnabled = true
        assertEquals(enabledTint, radio.radioButtonMaterial.buttonTintList?.defaultColor)
    }

    @Test
    fun rowDetailShowsTheStartTopAndBottomTextsFromItsLayoutInPlace() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.startTopText, "Amount").addAttribute(R.attr.startBottomText, "Due today").build()
        val row = SBSRowDetail(activity, attrs)
        assertEquals("Amount", row.findViewById<SBSTextView>(R.id.N0).text.toString())
        assertEquals("Due today", row.findViewById<SBSTextView>(R.id.K0).text.toString())
    }

    @Test
    fun rowDetailShowsTheStartInfoTextFromItsLayout() {
        val row = SBSRowDetail(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.startInfo, "Blocked").build())
        assertEquals("Blocked", row.findViewById<SBSTextView>(R.id.M0).text.toString())
    }

    @Test
    fun rowDetailRemovedFromItsScreenNoLongerFollowsTheWindowsLayouts() {
        val row = SBSRowDetail(activity, null)
        val screen = shown(LinearLayout(activity).apply { addView(row) })
        // The row leaves its parent before the accessory change, and the window's global layout is
        // dispatched afterwards; the visibility set on the detached row must stay VISIBLE.
        screen.removeView(row)
        row.setAccessoryVisibility(SBSRowDetail.Accessory.END_TOP_TEXT)
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.r).visibility)
    }

    @Test
    fun stickyButtonLinkedToItsClearedCheckboxDisablesTheTopButton() {
        val sticky = SBSStickyButton(activity, null)
        sticky.findViewById<View>(R.id.F0).performClick()
        sticky.setTopButtonStateBasedOnCheckBox(true)
        assertFalse(sticky.findViewById<SBSButton>(R.id.H0).isClickable)
    }
}
