/*
 * Turns deserialized design elements into Android views. createViews walks the list in order and
 * hands each element to createView. createView maps the element's type string to a
 * DesignElementType, builds a fresh model for that type with the shared context, package and
 * screen data provider, and asks it for its view. A type string with no matching entry goes to a
 * view factory supplied through the application configuration, but only if that factory lists the
 * type. The top-level helpers below build common pieces (dividers, panels, spaces and labels),
 * sized from dimension resources and given LinearLayout layout params.
 */
package com.lornedor.foundation.lowcode.view

import com.lornedor.foundation.lowcode.custom.extensibility.viewTypes
import android.content.Context
import android.view.View

import androidx.annotation.DimenRes

import com.lornedor.foundation.R
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.addresspicker.AddressViewModel
import com.lornedor.foundation.lowcode.view.button.ButtonModel
import com.lornedor.foundation.lowcode.view.checkbox.CheckBoxModel
import com.lornedor.foundation.lowcode.view.chip.ChipGroupItemModel
import com.lornedor.foundation.lowcode.view.chip.ChipGroupModel
import com.lornedor.foundation.lowcode.view.countrypicker.CountryPickerModel
import com.lornedor.foundation.lowcode.view.datepicker.DatePickerModel
import com.lornedor.foundation.lowcode.view.divider.DividerModel
import com.lornedor.foundation.lowcode.view.documentpicker.SBSDocumentPickerModel
import com.lornedor.foundation.lowcode.view.documentpreview.DocumentPreviewModel
import com.lornedor.foundation.lowcode.view.dropdown.DropdownModel
import com.lornedor.foundation.lowcode.view.dropdown.SBSDropdownModel
import com.lornedor.foundation.lowcode.view.fullscreenalert.FullScreenAlertModel
import com.lornedor.foundation.lowcode.view.image.ImageModel
import com.lornedor.foundation.lowcode.view.informationpanel.InformationPanelListModel
import com.lornedor.foundation.lowcode.view.informationpanel.InformationPanelModel
import com.lornedor.foundation.lowcode.view.label.LabelModel
import com.lornedor.foundation.lowcode.view.menu.MenuListModel
import com.lornedor.foundation.lowcode.view.messagelist.MessageListViewModel
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.foundation.lowcode.view.panelbutton.PanelButtonGroupModel
import com.lornedor.foundation.lowcode.view.panelbutton.PanelButtonModel
import com.lornedor.foundation.lowcode.view.phonenumber.PhoneNumberInputModel
import com.lornedor.foundation.lowcode.view.pininput.AppPinInputModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetailListModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetailModel
import com.lornedor.foundation.lowcode.view.rowinbox.SBSRowInboxListModel
import com.lornedor.foundation.lowcode.view.rowlarge.SBSRowLargeListModel
import com.lornedor.foundation.lowcode.view.searchinput.SearchInputModel
import com.lornedor.foundation.lowcode.view.searchrowdetaillist.SearchRowDetailListModel
import com.lornedor.foundation.lowcode.view.space.SpaceModel
import com.lornedor.foundation.lowcode.view.staticlist.StaticListModel
import com.lornedor.foundation.lowcode.view.stickybutton.StickyButtonModel
import com.lornedor.foundation.lowcode.view.tabs.TabsModel
import com.lornedor.foundation.lowcode.view.textarea.TextAreaModel
import com.lornedor.foundation.lowcode.view.textfield.TextFieldModel
import com.lornedor.foundation.lowcode.view.toggle.SBSToggleModel
import com.lornedor.foundation.lowcode.view.uploadfile.SBSUploadDocumentModel
import com.lornedor.foundation.lowcode.view.viewpager.CarouselViewModel
import com.lornedor.foundation.lowcode.view.webview.SBSFullScreenWebViewModel
import android.widget.LinearLayout
import android.widget.Space
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.molecules.SBSUILabel
import com.lornedor.foundation.lowcode.utility.SBSColorMapper

/**
 * Builds the foundation view matching each design element
 */
open class SBSFoundationViewModelFactory(
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider,
    private val packageName: LowCodeController.PACKAGE
) : ViewModelFactory() {
    /**
     * Size to apply on space element
     */
    enum class SBSSpaceSize(val styleName: String, @DimenRes val sizeRes: Int) {
        /**
         * Each style name is paired with a dimension resource, which createSpace reads to size the
         * space along its orientation.
         */
        TINY("tiny", R.dimen.m),
        SMALLEST("smallest", R.dimen.n),
        SMALLER("smaller", R.dimen.e),
        SMALL("small", R.dimen.l),
        MEDIUM("medium", R.dimen.k),
        BIG("big", R.dimen.j),
        BIGGER("bigger", R.dimen.i),
        BIGGEST("biggest", R.dimen.f),
        MARGIN_MORE_GIANT("margin_more_giant", R.dimen.g);

        companion object {
            /**
             * A null or unknown style name returns null, because every entry has a non-null name.
             * Callers that pass that null on to createSpace get a Space with no layout params set.
             */
            fun fromStyleName(value: String?): SBSSpaceSize? =
                entries.find { it.styleName == value }
        }
    }

    companion object

    /**
     * Create custom view if was provided by dependency
     */
    private fun createCustomView(designElement: SBSDesignElementDTO): View? {
        // The viewTypes check is what decides whether the dependency factory is used. If the
        // configuration has no dependencies or no view factory, the safe-call chain yields null,
        // and null == true is false, so the method falls through and returns null.
        if (ApplicationConfiguration.getInstance().lowCodeDependencies?.viewFactory?.viewTypes?.contains(designElement.type) == true) {
            // The configuration is looked up a second time here rather than reused from the check.
            // The dependency factory may itself return null, and that null is passed straight back
            // to the caller.
            return ApplicationConfiguration.getInstance().lowCodeDependencies?.viewFactory?.createView(
                designElement,
                screenDataProvider,
                context
            )
        }
        // Null means no view is produced for this element. createViews drops such elements
        // silently.
        return null
    }

    /**
     * Create screen from data provided.
     * Associates the corresponding view with each element in the JSON and returns a list of {@link View}
     *
     * @param dtos : Foundation deserialized data
     *
     * @return List<View>: generated view list
     */
    override fun createViews(dtos: List<SBSDesignElementDTO>): List<View> {
        // The result keeps the input order, but elements that produce no view are skipped. The
        // returned list can therefore be shorter than dtos, and its indices do not line up with
        // the input. An empty input gives an empty list.
        val views = mutableListOf<View>()
        for (dto in dtos) {
            createView(dto)?.let {
                views.add(it)
            }
        }
        return views
    }

    /**
     * Returns null only when the type is unknown and the custom factory also gives nothing, or
     * when a model's own build method returns null. Each call constructs a new model, so no model
     * state is shared between elements.
     */
    fun createView(designElement: SBSDesignElementDTO): View? {
        // Because the subject is a nullable enum and every entry plus null has a branch, the when
        // is exhaustive. Adding an entry to DesignElementType without a branch here fails to
        // compile. Example: type "text-input" maps to TEXT_INPUT and is built by TextFieldModel.
        return when (DesignElementType.fromTypeName(designElement.type)) {
            DesignElementType.BUTTON -> ButtonModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.CONTENT_MENU -> MenuListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.CHECKBOX_INPUT -> CheckBoxModel(packageName, designElement, context, screenDataProvider).createCheckBoxView()
            DesignElementType.CHIP_GROUP -> ChipGroupModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.CHIP_GROUP_ITEM -> ChipGroupItemModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.DIVIDER -> DividerModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.LABEL -> LabelModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.PANEL_BUTTON -> PanelButtonModel(packageName, designElement, context, screenDataProvider).createButton()
            DesignElementType.PANEL_BUTTON_GROUP -> PanelButtonGroupModel(packageName, designElement, context, screenDataProvider).buildView()
            // SPACE, TABS and CAROUSEL_VIEW build their models without the package name. The other
            // branches pass it first.
            DesignElementType.SPACE -> SpaceModel(designElement, context, screenDataProvider).createView()
            DesignElementType.STATIC_LIST -> StaticListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.FULL_SCREEN_ALERT -> FullScreenAlertModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.TABS -> TabsModel(designElement, context, screenDataProvider).createView()
            DesignElementType.TEXT_INPUT -> TextFieldModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.TEXT_AREA -> TextAreaModel(packageName, designElement, context, screenDataProvider).buildView()
            DesignElementType.DROPDOWN -> DropdownModel(packageName, designElement, context, screenDataProvider).getDropdownView()
            DesignElementType.FULLSCREEN_DROPDOWN -> SBSDropdownModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.ROW_LARGE_LIST -> SBSRowLargeListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.DATE_PICKER -> DatePickerModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.FILE_PICKER_LIST -> SBSDocumentPickerModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.COUNTRY -> CountryPickerModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.OPTIONS_LIST -> OptionListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.ADDRESS_VIEW -> AddressViewModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.ROW_DETAIL -> RowDetailModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.ROW_DETAIL_LIST -> RowDetailListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.SEARCH_INPUT -> SearchInputModel(packageName, designElement, context, screenDataProvider).getView()
            DesignElementType.STICKY_BUTTON -> StickyButtonModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.TOGGLE -> SBSToggleModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.CAROUSEL_VIEW -> CarouselViewModel(designElement, context, screenDataProvider).createView()
            DesignElementType.INFO_PANEL -> InformationPanelModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.IMAGE -> ImageModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.SEARCH_ROW_DETAIL_LIST -> SearchRowDetailListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.INFO_PANEL_LIST -> InformationPanelListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.WEB_VIEW -> SBSFullScreenWebViewModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.DOCUMENT_PREVIEW -> DocumentPreviewModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.INBOX_ROW_LIST -> SBSRowInboxListModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.PHONE_NUMBER_INPUT -> PhoneNumberInputModel(packageName, designElement, context, screenDataProvider).buildView()
            DesignElementType.MESSAGE_LIST -> MessageListViewModel(packageName, designElement, context, screenDataProvider).createView()
            DesignElementType.APP_PIN_INPUT -> AppPinInputModel(packageName, designElement, context, screenDataProvider).buildView()
            DesignElementType.UPLOAD_DOCUMENT -> SBSUploadDocumentModel(packageName, designElement, context, screenDataProvider).createView()
            // Only type strings unknown to DesignElementType reach the dependency factory. Listing
            // a built-in name such as "button" in viewTypes therefore never replaces the built-in
            // view.
            null -> createCustomView(designElement)
        }
    }

}

/** create divider view*/
fun Context.createDivider(): View = SBSDivider(this, null).apply {
    // Height is in whole pixels from R.dimen.b, and the colour is looked up by the key
    // "black.black100" through SBSColorMapper.
    setDividerHeight(context.resources.getDimensionPixelSize(R.dimen.b))
    setDividerColor(SBSColorMapper.getColor("black.black100"))
    // The Int 1 is stored as the view tag. createSpace sets the same tag on its Space views.
    tag = 1
}

/** create panel container view*/
fun Context.createPanel(view: View, style: String? = "light"): View =
    SBSPanel(this, null).apply {
        // The style defaults to "light" but can be passed as null, and it is forwarded unchanged.
        setStyle(style)
        // The content goes inside a full-width vertical LinearLayout, not directly into the panel.
        // Android's addView throws IllegalStateException if the view already has a parent, so pass
        // a view that is not yet attached.
        addView(
            LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.VERTICAL
                addView(view)
            }
        )
        // The panel itself fills the parent's width and wraps its height. It uses LinearLayout
        // params, so it is meant to be added to a LinearLayout.
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // The margins come from three resources: left and right use R.dimen.m, top uses
            // R.dimen.h and bottom uses R.dimen.l. Each is truncated to whole pixels by toInt().
            setMargins(
                resources.getDimension(R.dimen.m).toInt(),
                resources.getDimension(R.dimen.h).toInt(),
                resources.getDimension(R.dimen.m).toInt(),
                resources.getDimension(R.dimen.l).toInt()
            )
        }
    }

/** create panel container view around [content] */
@JvmName("createPanelIn")
fun createPanel(context: Context, content: View, style: String? = "light"): View =
    context.createPanel(content, style)

/** create spaces view in [context] */
@JvmName("createSpaceIn")
fun createSpace(
    context: Context,
    spaceSize: SBSFoundationViewModelFactory.SBSSpaceSize? = SBSFoundationViewModelFactory.SBSSpaceSize.BIG,
    orientation: String? = "vertical"
): View = context.createSpace(spaceSize, orientation)

/**
 * create spaces view with given size and orientation
 * @param spaceSize : SBSSpaceSize
 * @param orientation : String
 */
fun Context.createSpace(
    spaceSize: SBSFoundationViewModelFactory.SBSSpaceSize? = SBSFoundationViewModelFactory.SBSSpaceSize.BIG,
    orientation: String? = "vertical"
): View =
    Space(this).apply {
        // When spaceSize is null the Space keeps no layout params, so its size is left to the
        // parent. The default BIG applies only when the argument is omitted, not when null is
        // passed.
        spaceSize?.let {
            // Only the exact string "vertical" picks the height branch. Null, "horizontal" or
            // "Vertical" all go to the width branch.
            if (orientation == "vertical") {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    resources.getDimension(it.sizeRes).toInt()
                )
            } else {
                // Example: createSpace(SMALL, "horizontal") gives a width read from R.dimen.l and
                // a WRAP_CONTENT height.
                layoutParams = LinearLayout.LayoutParams(
                    resources.getDimension(it.sizeRes).toInt(),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        }
        // This is the same tag value the divider gets.
        tag = 1
    }

/** create the default (big, vertical) space view */
fun Context.createDefaultSpace(): View = createSpace()

/** create a spacer: the default space view */
fun Context.createSpacer(): View = createSpace()

/** create an empty label view */
fun Context.createLabel(): View = SBSUILabel(this, null).apply {
    // No text or style is applied here. The label only gets full-width, wrap-height LinearLayout
    // params.
    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
}
