/*
 * Binds a header configuration DTO onto an SBSHeader view. applyToHeader resolves the title type
 * and text and applies the header style. populateMenu turns each configured action into a toolbar
 * menu item: image actions get an icon view, and all other types get a text title. Text is
 * resolved through localization when its type is "text", or through an ObjectDataProvider lookup
 * otherwise. Every step is skipped when context is null, and menu item ids come from a mutable
 * counter that is never reset.
 */
package com.lornedor.foundation.lowcode.view.header

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.lornedor.components.dpToPx
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSHeader.HeaderStyle
import com.lornedor.components.atoms.SBSHeader.TitleType
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.foundation.common.utils.ImageUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.isCustomMenuAction
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.storage.AppCache
import com.lornedor.foundation.uicomponents.view.extensions.toLowerCamelCase

class HeaderModel(
    private val packageName: LowCodeController.PACKAGE,
    private val sbsHeader: SBSHeader,
    private val context: Context?,
    private val dto: SBSHeaderElementDTO?,
    private val model: ObjectDataProvider? = null,
    private val isDrawableImage: Boolean = true,
    private val defaultKey: String = "",
) : HeaderViewModelFactory {
    companion object {
        private const val imageType = "image"
        private const val textType  = "text"
    }

    // Instance variables
    private var itemId = 1101
    /**
     * Computed once from the DTO variant and reused both for tinting action icons and for
     * setHeaderStyle in applyToHeader.
     */
    private val headerStyle = HeaderStyle.fromValue(dto?.variant)

    private fun runAction(action: (SBSMenuAction) -> Unit, actionModel: SBSMenuAction, view: View) {
        action(actionModel)
    }

    /**
     * Wraps the drawable in an SBSImageView with 20dp end padding and installs it as the item's
     * action view. With a null context no view is created, so the click listener is attached only
     * if the item already had an action view.
     */
    private fun addActionView(
        menuItem: MenuItem,
        drawable: Drawable,
        action: (SBSMenuAction) -> Unit,
        actionModel: SBSMenuAction
    ) {
        context?.let {
            menuItem.actionView = SBSImageView(it, null).apply {
                setImageDrawable(drawable)
                layoutDirection = View.LAYOUT_DIRECTION_LOCALE
                setPaddingRelative(
                    paddingStart,
                    paddingTop,
                    dpToPx(20, context),
                    paddingBottom
                )
            }
        }

        // Custom menu actions keep their own drawable colours, while all others are tinted to
        // match the header style.
        if (!actionModel.isCustomMenuAction()) {
            sbsHeader.tintDrawable(drawable, headerStyle)
        }

        menuItem.actionView?.setOnClickListener { runActionOnClick(action, actionModel, it) }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    private fun runActionOnClick(
        action: (SBSMenuAction) -> Unit,
        actionModel: SBSMenuAction,
        view: View
    ) {
        action(actionModel)
    }

    /**
     * A "text" type (in any case) treats the key as a localization key. Any other type looks the
     * key up in the model, which yields "" when the model is null or holds no value.
     */
    private fun resolveText(type: String, key: String): String {
        return if (textType.equals(type, ignoreCase = true)) localize(key)
        else HeaderDataProvider(model).lookup(key)
    }

    /** Resolves the title type and the value to display for it. **/
    private fun resolveTitle(
        type: String,
        context: Context
    ) = if (imageType.equals(type, true)) Pair(TitleType.IMAGE, resolveTitleText(context))
    else {
        // Falls back to defaultKey when the title text is null or empty. For example, title text
        // "" with defaultKey "screenTitle" resolves the key "screenTitle".
        val titleKey = if(dto?.title?.text.isNullOrEmpty()) defaultKey
        else dto?.title?.text?:""
        Pair(TitleType.TEXT, resolveText(type, titleKey))
    }

    private fun loadIcon(
        isImageDrawableKey: Boolean,
        context: Context,
        iconValue: String,
        actionModel: SBSMenuAction
    ): Drawable? {
        // A drawable key names a bundled icon. Otherwise the icon is loaded from a cached file
        // path built from iconValue.
        return if (isImageDrawableKey) {
            IconUtils.getIconDrawable(context, iconValue)
        } else {
            val path = AppCache.buildFilePath(iconValue, context)
            ImageUtils.loadDrawableFromPath(path)
        }
    }

    /**
     * When isDrawableImage is true, the title text is used as a drawable key; otherwise it is
     * turned into a cached file path.
     */
    private fun resolveTitleText(context: Context): String {
        return if (isDrawableImage) dto?.title?.text ?: "" else AppCache.buildFilePath(dto?.title?.text ?: "", context)
    }

    private fun localize(key: String): String = LocalizationUtils.getLocalizedString(packageName, key)

    fun populateMenu(
        isImageDrawableKey: Boolean,
        action: (SBSMenuAction) -> Unit
    ) {
        context?.let {
            dto?.actions?.forEach { actionModel ->
                actionModel?.let { actionModel ->
                    val menu = sbsHeader.toolbarMenu
                    // Only "image" (compared lowercased) gets an icon. Every other type, including
                    // "text" and unknown values, becomes a titled menu item.
                    when (actionModel.type.lowercase()) {
                        imageType -> {
                            // Uses the action's own value when it has no mappings; otherwise uses
                            // the first field of the first mapping. A null at any step skips the
                            // item.
                            val value = if (actionModel.mappings.isNullOrEmpty()) actionModel.value
                            else actionModel.mappings?.firstOrNull()?.fields?.firstOrNull()?.value
                            // If the icon cannot be loaded, no item is added, but itemId still
                            // advances.
                            value?.let { v ->
                                loadIcon(isImageDrawableKey, it, v, actionModel)?.let { drawable ->
                                    val item = menu.add(Menu.NONE, itemId, Menu.NONE, "")
                                    addActionView(item, drawable, action, actionModel)
                                    // The content description is derived from the icon value. For
                                    // example, a value such as "close_icon" would be passed
                                    // through toLowerCamelCase.
                                    item.contentDescription = v.toLowerCamelCase()
                                }
                            }
                        }
                        else -> {
                            val menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, "")
                            // The item is added with an empty title and then titled by id, so the
                            // title is applied to the item that was just added.
                            sbsHeader.setMenuItemTitle(
                                sbsHeader.toolbarMenu,
                                itemId,
                                resolveText(actionModel.type, actionModel.value)
                            )
                            menuItem.actionView?.setOnClickListener { runAction(action, actionModel, it) }
                            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        }
                    }
                    // Runs for every non-null action, whether or not an item was actually added,
                    // so ids can have gaps.
                    itemId++
                }
            }
        }
    }

    /** Applies Title resolution to set TitleType, TitleText for the View **/
    fun applyToHeader() {
        context?.let {
            // The title is set only when the DTO gives a title type, but the header style is
            // applied either way.
            dto?.title?.type?.let { type ->
                val pair: Pair<TitleType, String> = resolveTitle(type, it)
                sbsHeader.titleType = pair.first
                sbsHeader.setSBSTitle(pair.second)
                // The resolved string doubles as the content description. For image titles, this
                // is the drawable key or the file path.
                sbsHeader.setTitleContentDescription(pair.second)
            }
            sbsHeader.setHeaderStyle(headerStyle)
        }
    }

    /** Renders the header DTO on the view: title and style. */
    fun render() = applyToHeader()

    /** Same as [render]. */
    fun bind() = applyToHeader()

    /** Same as [render]. */
    fun setup() = applyToHeader()

    /**
     * Shows or removes the back arrow, and sends the header's menu actions to [backAction].
     */
    fun setBackNavigation(mustDisplayBackArrow: Boolean, backAction: (SBSMenuAction) -> Unit) {
        // Passing null removes the back arrow, while true leaves the current navigation icon
        // untouched. The menu then uses isDrawableImage as its icon-key flag, so icons follow the
        // same drawable-versus-path choice as the title.
        if (!mustDisplayBackArrow) {
            sbsHeader.setNavigationIconByString(null)
        }
        populateMenu(isDrawableImage, backAction)
    }

    fun setFontStyle(fontStyle: String) {
        // 1101 is the starting value of itemId, so this styles the first item added by the first
        // populateMenu call.
        sbsHeader.setMenuItemFontStyle(1101, fontStyle)
    }

    fun setTitle(titleValue: String) {
        sbsHeader.setSBSTitle(titleValue)
    }

    override fun toString()= "HeaderModel(packageName=$packageName, sbsHeader=$sbsHeader, context=$context, dto=$dto, model=$model, isDrawableImage=$isDrawableImage, defaultKey=$defaultKey)"
    /**
     * Compares the seven constructor parameters. itemId and headerStyle are excluded, and
     * headerStyle derives from dto anyway.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderModel) return false

        if (packageName != other.packageName) return false
        if (sbsHeader != other.sbsHeader) return false
        if (context != other.context) return false
        if (dto != other.dto) return false
        if (model != other.model) return false
        if (isDrawableImage != other.isDrawableImage) return false
        if (defaultKey != other.defaultKey) return false

        return true
    }

    /**
     * Combines the same fields as equals, using a multiplier of 31. Nulls count as 0 and the
     * boolean counts as 1 or 0, which keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + sbsHeader.hashCode()
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (dto?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (if (isDrawableImage) 1 else 0)
        result = 31 * result + defaultKey.hashCode()
        return result
    }

}
