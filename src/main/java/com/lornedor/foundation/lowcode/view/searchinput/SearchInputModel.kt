/*
 * Builds a configured search field from low-code props and passes its user events to a search data
 * provider. The props are parsed from the design element's JSON once, when the model is built.
 * Each getView call then creates a new SBSSearchInput, applies focus, icons, button state,
 * margins, accessibility text, localized labels and editing mode, and registers this model as the
 * field's observer. Text changes and search start, close and clear are each forwarded to the
 * provider, so setSearchDataProvider must be called before the view receives any input.
 */
package com.lornedor.foundation.lowcode.view.searchinput

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSSearchInput
import com.lornedor.components.molecules.SearchViewObserver
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.SearchInputProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SearchDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal open class SearchInputModel(
    private val packageName: LowCodeController.PACKAGE,
    dto: SBSDesignElementDTO,
    private val context: Context,
    data: ViewModelFactory.ScreenDataProvider,
) : SBSDesignElementModel, SearchViewObserver {

    /**
     * Set only through setSearchDataProvider. The observer callbacks read it without a check, so
     * an event that arrives before that call throws.
     */
    private lateinit var searchDataProvider: SearchDataProvider
    /**
     * Null until setStartMargin runs. When present, createSearchInput gives these params to the
     * field it builds.
     */
    private var layoutParams: LinearLayout.LayoutParams? = null
    /**
     * Gson fills a SearchInputProps from the DTO's props string, and every later decision reads
     * this one instance.
     */
    private val props: SearchInputProps = Gson().fromJson(dto.props, SearchInputProps::class.java)

    // Helper function to configure icons
    private fun configureIcons(searchInput: SBSSearchInput) {
        // Set left, right, and button icons if present
        if (!props.leftImage.isNullOrEmpty()) {
            // An icon is applied only when its prop is non-empty and IconUtils resolves a path for
            // it.
            applyIcon(props.leftImage, searchInput::setLeftIcon)
        }
        if (!props.rightImage.isNullOrEmpty()) {
            applyIcon(props.rightImage, searchInput::setRightIcon)
        }
        if (!props.imageButtonIcon.isNullOrEmpty()) {
            applyIcon(props.imageButtonIcon, searchInput::setRightIconButton)
        }
    }

    /**
     * Localized on every read; an absent buttonText yields an empty string.
     */
    private val buttonText: String
        get() = props.buttonText?.let {
            LocalizationUtils.getLocalizedString(packageName, it)
        } ?: ""

    private fun createSearchInput(): View {
        val searchInput = SBSSearchInput(context, null)

        // A null value leaves the widget's own focus default in place.
        props.shouldFocus?.let {
            searchInput.isFocusable = it
        }

        configureIcons(searchInput)

        // Set button visibility based on text and icon presence
        val hasButtonText = !props.buttonText.isNullOrBlank()
        // Blank text counts as absent here, so a buttonText of "  " hides the cancel button.
        searchInput.setCancelButtonVisible(hasButtonText)

        val hasButtonIcon = !props.imageButtonIcon.isNullOrBlank()
        searchInput.setImageButtonVisible(hasButtonIcon)

        // Hide buttons if both text and icon are empty
        if (props.buttonText?.isEmpty() == true && props.imageButtonIcon?.isEmpty() == true) {
            // Both props must be present and empty; a null in either one skips this branch. The
            // margin call stores side margins of R.dimen.j in layoutParams, and the lines below
            // apply them to this same view.
            searchInput.hideButtons(true)
            setStartMargin(searchInput.context.resources.getDimension(R.dimen.j).toInt(),
                0,
                searchInput.context.resources.getDimension(R.dimen.j).toInt(),
                0)
        }

        // Set content descriptions
        setContentDescriptions(searchInput)

        // Set layout parameters if available
        layoutParams?.let { searchInput.layoutParams = it }

        // Set button text if available
        if (!props.buttonText.isNullOrEmpty()) {
            // Sets the localized text from buttonText, not the raw key.
            searchInput.setButtonText(buttonText)
        }

        // Set placeholder if non-empty
        if (props.placeholder.isNotEmpty()) {
            // The raw placeholder is a localization key, which placeHolderText resolves.
            searchInput.setPlaceHolder(placeHolderText)
        }

        // Set up touch listener based on search action presence
        if (!props.searchAction.isNullOrEmpty()) {
            // With a search action configured, the field reacts to touch through
            // setupTouchListener; without one, it is made directly editable.
            searchInput.setupTouchListener()
        } else {
            searchInput.enableEditing()
        }

        // Set observer
        searchInput.setSearchViewObserver(this)

        return searchInput
    }


    private val placeHolderText
        get() = LocalizationUtils.getLocalizedString(packageName, props.placeholder)

    /**
     * The defaults come from string resources. The clear description goes to the right button and
     * the cancel description to the main button. The view must be an SBSSearchInput, because the
     * cast below fails for anything else, including null.
     */
    fun setContentDescriptions(
        searchInput: View?,
        inputFieldContentDesc: String = context.resources.getString(R.string.f0),
        clearButtonContentDesc: String = context.resources.getString(R.string.G),
        cancelButtonContentDesc: String = context.resources.getString(R.string.E),
        searchIconContentDesc: String = context.resources.getString(R.string.e0)
    ) {
        val sbsSearchInput = searchInput as SBSSearchInput

        // Set the content descriptions on the appropriate views
        sbsSearchInput.setTextFieldContentDescription(inputFieldContentDesc)
        sbsSearchInput.setButtonContentDescription(cancelButtonContentDesc)
        sbsSearchInput.setRightButtonContentDescription(clearButtonContentDesc)
        sbsSearchInput.setLeftIconContentDescription(searchIconContentDesc)
    }

    private fun applyIcon(iconString: String?, iconSetter: (String) -> Unit) {
        iconString?.let {
            // If no path is found for the name, the setter is not called and the icon stays as it
            // was.
            IconUtils.getIconPath(context, it)?.let(iconSetter)
        }
    }

    /**
     * Passes the current text straight to the provider's search.
     */
    override fun onInputChanged(input: String) {
        input?.let {
            searchDataProvider.search(it)
        }
    }

    /**
     * Starting a search asks the provider to cancel; closing and clearing map to refresh and clear
     * below.
     */
    override fun onSearchStarted() {
        searchDataProvider.cancelSearch()
    }

    override fun onSearchClosed() {
        searchDataProvider.refreshSearch()
    }

    override fun onSearchCleared() {
        searchDataProvider.clearSearchResults()
    }

    /**
     * Builds a fresh view on every call; subclasses can supply a different view.
     */
    open fun getView(): View {
        return createSearchInput()
    }

    fun setSearchDataProvider(searchDataProvider: SearchDataProvider) {
        this.searchDataProvider = searchDataProvider
    }

    /**
     * Despite its name, it sets all four margins on a MATCH_PARENT by WRAP_CONTENT params object.
     * Only views created after the call use it, because earlier views keep their old params.
     */
    fun setStartMargin(leftMargin: Int = 0, topMargin: Int = 0, rightMargin: Int = 0, bottomMargin: Int = 0) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
        layoutParams = params
    }
}
