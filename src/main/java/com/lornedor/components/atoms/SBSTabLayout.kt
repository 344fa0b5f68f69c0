package com.lornedor.components.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import com.lornedor.components.R
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.theme.TabConfig

/**
 * @param tabAction is the callback function that will be executed when clicking on each Tab
 */
class SBSTabLayout @JvmOverloads constructor(
    val tabAction: ((SBSTab) -> Unit)? = null,
    context: Context,
    val attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private val mode = 1
    private val tabs: MutableList<SBSTab> = mutableListOf()
    private val tabLayout: TabLayout
    private var component: SBSComponent

    init {
        val resources = resources
        component = SBSComponentImp(resources, context, true)

        // Inflated and styled before setupTabListener, which registers on this TabLayout.
        tabLayout = LayoutInflater.from(context).inflate(R.layout.B, this, true)
            .findViewById<TabLayout>(R.id.P0)
            .apply {
                setSelectedTabIndicatorColor(component.activeTextColor)
                setBackgroundColor(this.resources.getColor(android.R.color.transparent, null))
            }

        // Tag holds mode (1) and replaces any tag set before init.
        tag = mode
        setupTabListener()
    }

    /**
     * @param tabs is the list of SBSTab to populate the TabLayout
     */
    constructor(
        tabAction: ((SBSTab) -> Unit)?,
        tabs: List<SBSTab>,
        context: Context,
        attrs: AttributeSet?
    ) : this(tabAction, context, attrs) {
        // Runs after the primary init, so the listener is already registered when tabs are
        // populated.
        this.tabs.addAll(tabs)
        populateTabs()
    }

    /**
     * Sets up the tab selection listener.
     * Invokes `tabAction` when a tab is selected, passing the associated `SBSTab` object if available.
     * Default behavior does nothing if `tabAction` is `null`.
     */
    private fun setupTabListener() {
        // a() recolors the tab's SBSTextView, marks its SBSTab selected and calls tabAction; b()
        // reverses color and flag; c() does nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                (tab.customView as? SBSTextView)?.let { applyTextColor(it, true) }
                (tab.tag as? SBSTab)?.apply {
                    selected = true
                    // The flag is set first, so the callback sees selected true. Nothing happens
                    // when tabAction is null.
                    tabAction?.invoke(this)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                (tab.customView as? SBSTextView)?.let { applyTextColor(it, false) }
                // A tab whose value is not an SBSTab is skipped without error.
                val sbsTab = tab.tag as? SBSTab ?: return
                sbsTab.selected = false
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                /* Tab reselected */
            }
        })
    }

    /**
     * TabConfig colors win when non-null. Otherwise selected uses the component's active text
     * color and unselected a color resource.
     */
    private fun applyTextColor(view: SBSTextView, selected: Boolean) {
        val textColor = if (selected) {
            TabConfig.selectedColor ?: component.activeTextColor
        } else {
            TabConfig.indicatorColor ?: resources.getColor(R.color.e, context.theme)
        }

        view.setSBSTextColor(textColor)
    }

    /**
     * Populates the TabLayout with tabs from the `tabs` list.
     */
    private fun populateTabs() {
        tabLayout.removeAllTabs()
        tabs.forEach { sbsTab ->
            val tab = tabLayout.newTab().setText(sbsTab.text).setContentDescription(sbsTab.text)
                .setTag(sbsTab)
            if (sbsTab.selected) {
                tab.select()
            }
            this.tabLayout.addTab(tab)
        }
        // Runs after every tab is added, since it walks tabCount. The constructor's attrs are
        // reused for each text view.
        createTabViews(context = context, attrs = attrs)
    }

    private fun createTabViews(context: Context, attrs: AttributeSet?) {
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                val sbsTextView =
                    SBSTextView(context, attrs).apply {
                        setStyle(SBSTextView.SBSTextViewStyle.SUBHEAD_BOLD)
                        setPadding(0, 0, 0, 0)
                        gravity = Gravity.START
                        text = tab.text
                        // The initial color follows tab.k(), so a tab marked earlier gets the
                        // selected color.
                        applyTextColor(this, tab.isSelected)
                    }
                tab.setCustomView(sbsTextView)
            }
        }
    }

    /**
     * Sets the list of tabs to display and updates the TabLayout.
     */
    fun setTabs(tabs: MutableList<SBSTab>) {
        // The caller's list is copied, so later edits to it change nothing shown; the SBSTab
        // objects are shared, not copied.
        this.tabs.clear()
        this.tabs.addAll(tabs)
        populateTabs()
    }

    /**
     * Data class representing a tab with text, selection state, and optional tag.
     */
    data class SBSTab(val text: String, var selected: Boolean = false, val tag: Any? = null)
}
