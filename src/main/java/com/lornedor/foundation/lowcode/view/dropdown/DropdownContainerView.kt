/*
 * Shows a low-code dropdown as a tappable row detail that opens a full-screen overlay listing the
 * options. Options, loading state, search results, pre-selection and offline signals all come from
 * one view model, and the view observes them once it is attached to a window. Props, DTO, package
 * and data provider must be stored before the view model is first used, because the lazy view
 * model is built from them. The overlay view pages in more options through a callback to this
 * view, and choosing an item updates the row's bottom text and closes the overlay.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.gson.Gson
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetailModel

open class DropdownContainerView(
    context: Context, attrs: AttributeSet?,
    props: SBSDropdownProps,
    packageName: LowCodeController.PACKAGE,
    dto: SBSDesignElementDTO,
    data: ViewModelFactory.ScreenDataProvider
) : SBSDropdownBaseContainerView(context, attrs) {

    /**
     * Set only by createOverlayLayout, so option updates that arrive before an overlay exists are
     * dropped by the null-safe calls.
     */
    private var fullScreenOverlayView: IFullScreenOverlayDropdownView? = null

    lateinit var detailModel: RowDetailModel

    /**
     * Each view builds its own ViewModelStore, so the view model is not shared with other views
     * and lives only as long as this view holds it; the key is the props attribute.
     */
    private val dropdownViewModel by lazy {
        ViewModelProvider(
            ViewModelStore(),
            SBSDropdownViewModelFactory(_packageName, _properties, _data)
        ).get(_properties.attribute, SBSDropdownsViewModel::class.java)
    }

    /**
     * The fields are assigned before initView, because anything initView reaches that uses the
     * lazy view model reads them.
     */
    init {
        this._dto = dto
        this._data = data
        this._packageName = packageName
        this._properties = props
        initView(context, attrs)
    }

    private fun fetchOptionsList(preSelectedValue: String? = null) {
        dropdownViewModel.loadOptions(
            context = context,
            preSelectedValue = preSelectedValue,
            identifier = _dto.identifier,
            attributeValue = _properties.attribute
        )
    }

    /**
     * Next-page loader handed to the overlay: it does nothing while a page is loading, when no
     * pages are left, or while a search filter is active, and it loads without the full loader.
     */
    private fun loadData() {
        if (!dropdownViewModel.isLoadingMore &&
            !dropdownViewModel.isExhausted &&
            !dropdownViewModel.isFilterActive
        ) {
            dropdownViewModel.loadOptions(
                context = context,
                showLoader = false,
                identifier = _dto.identifier,
                attributeValue = _properties.attribute
            )
        }
    }

    override fun onItemSelected(item: AutoCompleteItem?) {
        setSelectedValue(item)
        item?.let { this.onOptionSelectionCallback?.invoke(it) }
        // Hide the overlay when an item is selected
        displayFullScreenOverlay(false)
    }


    /**
     * Must run before setSelectedValue, which writes to detailModel and fails if this has not
     * assigned it yet.
     */
    override fun getContentView(): View {
        // The dropdown is shown as a row detail element built from its props
        val designElement = DesignElementType.ROW_DETAIL.typeName
        val identifier = _dto.identifier
        val title = _dto.title
        val dropdownRowDetailDTO = _properties.toRowDetailProps(_packageName)
        // The dropdown props are converted to row-detail props and serialized back to JSON, so
        // RowDetailModel reads them like any other design element.
        val rowDetailsDto = SBSDesignElementDTO(
            type = designElement,
            identifier = identifier,
            title = title,
            props = Gson().toJsonTree(dropdownRowDetailDTO),
            mappings = null
        )

        detailModel = RowDetailModel(_packageName, rowDetailsDto, context, _data)
        val view = detailModel.getView()
        // Disable interactions when the dropdown props are disabled
        if (dropdownViewModel.dropdownProps.disabled) {
            detailModel.setEnabled(false)
        } else {
            detailModel.setEnabled(true)
        }

        DropdownConfig.borderColor?.let { detailModel.setEndImageColor(it) }

        return view
    }

    /**
     * With no default title, the localized title is returned. With a default, the localized title
     * is used only when lookup changed the key, so an overlayTitle that comes back unchanged falls
     * back to defaultOverlayTitle.
     */
    override fun getOverlayTitle(): String {
        val localizedTitle = LocalizationUtils.getLocalizedString(_packageName, _properties.overlayTitle)
        return _properties.defaultOverlayTitle?.let {
            if (localizedTitle != _properties.overlayTitle) localizedTitle else it
        } ?: localizedTitle
    }

    override fun onOverlayCreated(overlay: SBSFullScreenOverlay) {
        // Reset pagination when opening dropdown
        dropdownViewModel.resetPagination()
        // The overlay view is created before the fetch, so fullScreenOverlayView is set when
        // optionsData emits.
        val overlayView = createOverlayLayout()
        overlay.addMainView(overlayView)
        // Load initial options
        fetchOptionsList()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Drop observers left from an earlier attach before adding new ones
        this.findViewTreeLifecycleOwner()?.let { owner ->
            dropdownViewModel.optionsData.removeObservers(owner)
            dropdownViewModel.loadingData.removeObservers(owner)
            dropdownViewModel.filteredOptionsData.removeObservers(owner)
            dropdownViewModel.selectionData.removeObservers(owner)
            dropdownViewModel.offlineEvent.removeObservers(owner)
        }

        // Observe options data
        dropdownViewModel.optionsData.observe(this.findViewTreeLifecycleOwner()!!) {
            fullScreenOverlayView?.updateOptions(it)
        }

        // Observe loading state
        dropdownViewModel.loadingData.observe(this.findViewTreeLifecycleOwner()!!) {
            setOverlayLoading(it)
        }

        // Observe search text changes
        dropdownViewModel.filteredOptionsData.observe(this.findViewTreeLifecycleOwner()!!) {
            fullScreenOverlayView?.setItems(it)
        }

        // Observe selection data
        dropdownViewModel.selectionData.observe(this.findViewTreeLifecycleOwner()!!) { selectedItem ->
            setSelectedValue(selectedItem)
            selectedItem?.let { this.onOptionSelectionCallback?.invoke(it) }
        }

        // Observe no-internet signals emitted by the view model
        this.findViewTreeLifecycleOwner()?.let { owner ->
            dropdownViewModel.offlineEvent.observe(owner) {
                Toast.makeText(
                    context,
                    LocalizationUtils.getLocalizedString(
                        LowCodeController.PACKAGE.FOUNDATION,
                        "no_internet_title"
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                // The overlay closes so the user is not left looking at an empty list.
                displayFullScreenOverlay(false)
            }
        }
    }

    override fun setExcludedOptions(excludeOption: List<String>?){
        super.setExcludedOptions(excludeOption)
        dropdownViewModel.appendOptions(excludeOption)
    }

    override fun setPreSelectedValue(preSelectedValue: String?) {
        super.setPreSelectedValue(preSelectedValue)
        // Triggers a load that carries the value; the view model reports the matching item through
        // selectionData.
        fetchOptionsList(preSelectedValue)
    }

    /**
     * Null is ignored. An item with a content description clears the error and shows its label; an
     * item without one shows the localized subtitle and raises the error only when the field is
     * required.
     */
    override fun setSelectedValue(value: AutoCompleteItem?) {
        value?.let {
            detailModel.setBottomText(
                if (it.contentDescription != null) {
                    setErrorVisible(false)
                    it.showLabel
                } else {
                    if (!this._properties.optional) {
                        showError()
                    }
                    LocalizationUtils.getLocalizedString(_packageName, (_properties.subTitle))
                }
            )
        }
    }

    /**
     * hasMore is read once here and passed as it is when the overlay is built.
     */
    open fun createOverlayLayout(): View {
        val overlayView = FullScreenOverlayDropdownView(
            context,
            null,
            _properties,
            _packageName,
            _dto,
            _data,
            dropdownViewModel.hasMore,
            ::loadData
        )

        overlayView.setOptionSelectionCallback(object :
            FullScreenOverlayDropdownViewCallback {
            override fun onSearchChanged(input: String, optionsToFilter: List<AutoCompleteItem>?) {
                // Results come back through filteredOptionsData and are pushed to the overlay with
                // setItems.
                dropdownViewModel.filterOptions(input, optionsToFilter)
            }

            override fun onOptionSelected(selectedItem: AutoCompleteItem) {
                this@DropdownContainerView.onItemSelected(selectedItem)
            }
        })
        fullScreenOverlayView = overlayView
        return overlayView
    }
}
