/*
 * Renders a menu as a form field: an optional localized title followed by a panel holding a list
 * of navigation elements. Items come from the props JSON, a MenuDataProvider, or both, as
 * resolveItems decides. The list is rebuilt on refresh, which setValue and reset trigger.
 * createView must run first, since it creates the parentLayout that refresh clears and refills.
 * The model registers itself with the provider when that provider is an SBSFormScreenDataProvider.
 */
package com.lornedor.foundation.lowcode.view.menu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSMenuProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

class MenuListModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(screenDataProvider), SBSDesignElementModel {
    lateinit var parentLayout: LinearLayout

    override val dataProvider: ViewModelFactory.ScreenDataProvider
        get() {
            return screenDataProvider
        }

    /**
     * Set in init only when the screen's provider also implements MenuDataProvider. It then
     * supplies the items and the click action.
     */
    private var menuDataProvider: MenuDataProvider? = null

    /**
     * Identifies this field by the attribute read from the menu props.
     */
    override fun getIdentifier(): String = menuProps.attribute

    override fun getValue(): String = ""

    override fun setValue(value: String?) {
            refresh()
        }

    /**
     * Parsed once from dto.props with Gson when the model is constructed.
     */
    private val menuProps: SBSMenuProps = Gson().fromJson(dto.props, SBSMenuProps::class.java)

    init {
        if (dataProvider is MenuDataProvider) {
            menuDataProvider = dataProvider as MenuDataProvider
        }
        (dataProvider as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    override fun validate(): Boolean {
        return false
    }

    override fun hide() {

    }

    override fun reset() {
        super.reset()
        refresh()
    }

    override fun createView(): View {
        parentLayout = LinearLayout(context)
        parentLayout.orientation = LinearLayout.VERTICAL
        parentLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        addContent()
        return parentLayout
    }

    override fun showError(error: String?) {

    }

    override fun show() {

    }

    fun refresh() {
        parentLayout.removeAllViews()
        addContent()
    }

    /**
     * With no items nothing is added, so after a refresh the layout stays empty. Otherwise the
     * title goes first when present, followed by the list wrapped by createPanel.
     */
    private fun addContent(root: LinearLayout = parentLayout): LinearLayout {
        val menuItems = resolveItems()
        if (menuItems.isNullOrEmpty()) {
            return parentLayout
        }
        val title = createTitleView()
        title?.let { root.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        val recyclerView = getRecycleView(navigationList = menuItems)
        val panelView = createPanel(context, recyclerView)
        root.addView(panelView)
        return parentLayout
    }

    /**
     * When a provider has menus enabled and the props hold items, the provider filters those props
     * items, and a null result stays null. In every other case the provider's own items are used,
     * falling back to the props items when there is no provider or it returns null. Only
     * SBSNavigationElementDTO entries are kept from provider results.
     */
    private fun resolveItems(): List<SBSNavigationElementDTO>? {
        val provider = menuDataProvider
        val jsonItems = menuProps.sbsNavigationElementDTOs
        if (provider != null && jsonItems != null && provider.isMenuEnabled()) {
            return provider.filterMenuItems(jsonItems)?.filterIsInstance<SBSNavigationElementDTO>()
        }
        return provider?.getMenuItems()?.filterIsInstance<SBSNavigationElementDTO>() ?: menuProps.sbsNavigationElementDTOs
    }

    /**
     * No title in the props means no title view. The padding uses R.dimen.h on both sides and
     * R.dimen.l on top and bottom.
     */
    private fun createTitleView(): SBSTextView? {
        return menuProps.title?.let { label ->
            SBSTextView(context, null).apply {
                text = LocalizationUtils.getLocalizedString(packageName, label)
                setStyle(SBSTextView.SBSTextViewStyle.BODY_REGULAR.label)
                val horizontal = resources.getDimension(R.dimen.h).toInt()
                val vertical = resources.getDimension(R.dimen.l).toInt()
                setPadding(horizontal, vertical, resources.getDimension(R.dimen.h).toInt(), resources.getDimension(R.dimen.l).toInt())
            }
        }
    }

    /**
     * Without a MenuDataProvider no adapter is set, so the list shows no rows. A click calls the
     * provider's menu action, and nothing happens when that action is null or not a one-argument
     * function.
     */
    private fun getRecycleView(navigationList: List<SBSNavigationElementDTO>): RecyclerView {
        return RecyclerView(context).also { view ->
            val provider = menuDataProvider
            if (provider != null) {
                val adapter = MenuListItemAdapter(packageName, menuProps.itemTemplate, navigationList) {
                    (provider.getMenuAction() as? (SBSNavigationElementDTO) -> Unit)?.invoke(it)
                }
                view.adapter = adapter
            }
            view.layoutManager = LinearLayoutManager(view.context)
            view.isNestedScrollingEnabled = false
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            UniqueLocatorUtils.setContentDescriptionFromResource(view, R.string.I)
        }
    }

}
