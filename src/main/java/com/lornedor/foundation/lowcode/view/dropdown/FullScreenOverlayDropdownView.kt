/*
 * Builds a vertical full-screen dropdown body: a search input, a spacer, an optional info panel
 * that doubles as the empty-state view, and a RecyclerView of options. Options come in through
 * updateOptions or setItems, which fill the adapter and toggle the empty panel. User actions go
 * out through the callback, as selections from the adapter and as search text paired with the last
 * full option list. When pagination is enabled, scrolling to the list end invokes loadData. Events
 * are dropped until setOptionSelectionCallback has been called.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.R
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.molecules.SBSSearchInput
import com.lornedor.components.molecules.SearchViewObserver
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.searchinput.SearchInputModel

class FullScreenOverlayDropdownView(
    context: Context,
    attrs: AttributeSet?,
    private val props: SBSDropdownProps,
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val data: ViewModelFactory.ScreenDataProvider,
    private val isPaginationSupported: Boolean,
    private val loadData: () -> Unit,
) : LinearLayout(context, attrs), IFullScreenOverlayDropdownView {
    /**
     * Set only when props.infoText is non-blank; otherwise empty-state toggling does nothing.
     */
    private var emptyView: View? = null
    private var adapter: SBSDropdownOverlayAdapter? = null
    private var callback: FullScreenOverlayDropdownViewCallback? = null
    private var searchInput: SBSSearchInput? = null
    /**
     * The unfiltered list from the last updateOptions call, handed to onSearchChanged with each
     * input change.
     */
    private var options: List<AutoCompleteItem>? = null

    /**
     * Null or empty input shows the empty panel. Unlike updateOptions, this leaves the stored
     * options untouched, so callers can push filtered results here without losing the base list.
     */
    override fun setItems(items: List<AutoCompleteItem>?) {
        val shouldDisplayEmptyView = items.isNullOrEmpty()
        setEmptyViewVisible(shouldDisplayEmptyView)
        adapter?.setItems(items)
    }

    /**
     * Replaces the base list, fills the adapter and shows search only when isSearchEnable is true;
     * a null argument clears the list and hides search.
     */
    override fun updateOptions(options: Options?) {
        this.options = options?.list
        setItems(options?.list)
        setSearchInputViewVisibility(options?.isSearchEnable)
    }

    /**
     * The localized text serves as both the displayed text and its identifier. The image appears
     * only when the icon name resolves to a drawable, but the image identifier is set whenever a
     * name is given.
     */
    private fun createRowDetail(iconName: String?, text: String): View {
        return SBSRowDetail(context, null).apply {
            applyDefaultStyle()
            val accessory = SBSRowDetail.Accessory.START_TOP_TEXT
            setTextViewAttributes(accessory, SBSRowDetail.TextViewAttributes(LocalizationUtils.getLocalizedString(packageName, text), null, null))
            setAccessoryText(accessory)
            setAccessoryTextIdentifier(
                accessory,
                LocalizationUtils.getLocalizedString(packageName, text),
            )
            iconName?.let { icon ->
                IconUtils.getIconDrawable(this.context, icon)?.let {
                    setAccessoryImage(SBSRowDetail.Accessory.START_IMAGE, it)
                }
                this.setAccessoryImageIdentifier(SBSRowDetail.Accessory.START_IMAGE, icon)
            }
            DropdownConfig.iconColor?.let { setAccessoryImageTint(SBSRowDetail.Accessory.START_IMAGE, it) }
        }
    }


    /**
     * Children are added in the order search input, spacer, optional info panel, then list, so the
     * panel sits above the options.
     */
    private fun initViews(context: Context) {
        orientation = VERTICAL
        val searchInputView = getSearchInputView()
        val searchInputMargin = context.resources.getDimension(R.dimen.n).toInt()
        searchInputView.setPadding(
            searchInputMargin,
            searchInputView.paddingTop,
            searchInputMargin,
            searchInputView.paddingBottom,
        )
        addView(searchInputView)
        addView(context.createSpace())
        if (!props.infoText.isNullOrBlank()) {
            val panel = context.createPanel(
                createRowDetail(
                    props.infoIcon,
                    props.infoText!!,
                ),
                "dark",
            ).apply {
                // Margins are set only if createPanel already assigned LinearLayout params;
                // otherwise the cast yields null and no margins are applied.
                val params = this.layoutParams as? LinearLayout.LayoutParams
                params?.setMargins(
                    context.resources.getDimension(R.dimen.n).toInt(),
                    context.resources.getDimension(R.dimen.n).toInt(),
                    context.resources.getDimension(R.dimen.n).toInt(),
                    context.resources.getDimension(R.dimen.n).toInt(),
                )
                // Starts hidden; setEmptyViewVisible shows it only when the item list is null or
                // empty.
                this.visibility = View.GONE
                this@FullScreenOverlayDropdownView.emptyView = this
            }
            addView(panel)
        }
        addView(getOptionsListView())
    }

    private fun getSearchInputView(): View {
        val searchInputModel =
            SearchInputModel(packageName, dto, context, data)
        val view = searchInputModel.getView()
        // If the model returns another view type, no observer, icon or placeholder is set and
        // searchInput stays null, so visibility toggling is skipped; the view is still added.
        val searchInputView = view as? SBSSearchInput
        searchInputView?.apply {
            setSearchViewObserver(object : SearchViewObserver {
                override fun onInputChanged(input: String) {
                    // Sends the raw text with the last full options list; before updateOptions
                    // runs, that list is null.
                    input?.let { value ->
                        callback?.onSearchChanged(value, options)
                    }
                }

                override fun onSearchStarted() {}

                override fun onSearchClosed() {}

                override fun onSearchCleared() {}
            })
            props.searchLeftImage?.let {
                IconUtils.getIconPath(this@FullScreenOverlayDropdownView.context, it)?.let { imageDrawable ->
                    setLeftIcon(imageDrawable)
                }
            }
            props.searchPlaceholder?.let { setPlaceHolder(LocalizationUtils.getLocalizedString(packageName, it)) }

            searchInput = this
        }


        return view
    }

    private fun setEmptyViewVisible(isVisible: Boolean) {
        val emptyView = emptyView ?: return
        emptyView.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setSearchInputViewVisibility(isSearchVisible: Boolean?) {
        val searchInput = searchInput ?: return
        // A null flag counts as hidden.
        val searchVisible = isSearchVisible ?: false
        searchInput.visibility = if (searchVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun getOptionsListView(): View {
        return RecyclerView(context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // Null items from the adapter are dropped, and selections made before a callback is
            // set are ignored.
            this@FullScreenOverlayDropdownView.adapter = SBSDropdownOverlayAdapter { item -> item?.let { callback?.onOptionSelected(it) } }
            tag = "nestedRecyclerView"
            this.adapter = this@FullScreenOverlayDropdownView.adapter
            val linearLayoutManager = LinearLayoutManager(context)
            layoutManager = linearLayoutManager
            // Without pagination, the list never triggers loadData.
            if (isPaginationSupported) {
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val visibleItemCount = linearLayoutManager.childCount
                        val totalItemCount = linearLayoutManager.itemCount
                        val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()

                        // True when the last item is on screen. For example, with 5 children
                        // visible from position 15 of 20 items, 15 + 5 >= 20. The check runs on
                        // each scroll callback while the list is at the end, so loadData may be
                        // called repeatedly.
                        if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                            // With no laid-out items, findFirstVisibleItemPosition returns -1 and
                            // childCount is 0, so an empty list passes the check above (-1 + 0 >=
                            // 0). This guard stops a load in that case.
                            if (pastVisibleItems >= 0) {
                                loadData()
                            }
                        }
                    }
                })
            }
        }
    }

    fun setOptionSelectionCallback(callback: FullScreenOverlayDropdownViewCallback) {
        this.callback = callback
    }

    /**
     * Placed after the property declarations because Kotlin runs initializers in order. If placed
     * earlier, the null initializers would wipe the adapter, emptyView and searchInput that
     * initViews assigns.
     */
    init {
        this.initViews(context)
    }
}
