/*
 * Lays out a dropdown as a vertical stack: a bordered panel wrapping the subclass's content view,
 * then a hidden error label beneath it. A tap on the content opens a full screen overlay unless
 * the properties mark the dropdown disabled. Subclasses supply the content view and the overlay
 * title, fill the overlay through onOverlayCreated, and handle selection. The properties, DTO,
 * data provider and package name must all be assigned before initView runs, and the error label
 * field is assigned only inside createErrorView.
 */
package com.lornedor.foundation.lowcode.view.dropdown

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSPanel
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.model.AutoCompleteItem
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.DropdownConfig
import com.lornedor.components.theme.Radius
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSDropdownProps
import com.lornedor.foundation.lowcode.controller.DropdownDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.view.SBSOverlayGuardLayout

/**
 * Generic base container view for dropdown-style views: it wraps the content view in a panel,
 * opens a full screen overlay on click and holds an error label below the panel.
 */
abstract class SBSDropdownBaseContainerView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * Read on every tap and while building the error label, so it must be assigned before initView
     * or the lateinit access throws.
     */
    protected lateinit var _properties: SBSDropdownProps
    protected lateinit var _dto: SBSDesignElementDTO
    protected lateinit var _data: ViewModelFactory.ScreenDataProvider
    /**
     * Assigned when an overlay attaches, not when it is created, so it is null until the first
     * attach and still points at the last overlay after dismissal.
     */
    private var overlay: SBSFullScreenOverlay? = null
    protected lateinit var _packageName: LowCodeController.PACKAGE
    /**
     * Assigned only inside the base createErrorView; if an override does not call super,
     * isErrorVisible, setErrorVisible and setErrorMessage throw on the uninitialized lateinit.
     */
    private lateinit var errorView: SBSTextView
    /**
     * Stored by setOptionsSelectionCallback and left for subclasses to read; nothing in this class
     * invokes it.
     */
    protected var onOptionSelectionCallback: ((AutoCompleteItem) -> Unit)? = null

    protected fun initView(context: Context, attrs: AttributeSet?) {
        orientation = VERTICAL

        val inputView = getContentView().apply {
            // The disabled flag is read at tap time, so later changes to _properties take effect
            // without replacing the listener.
            val open = View.OnClickListener {
                if (!_properties.disabled) {
                    displayFullScreenOverlay(true)
                }
            }
            setOnClickListener(open)
            // A row's inner layout takes the taps (RowDetailModel gives it the screen's action): it opens the overlay too.
            (this as? SBSRowDetail)?.setCLickListener(open)
        }

        // The panel is added before the error label so that the label sits below it in this
        // vertical layout.
        val inputPanel = sbsDropdownPanel(context, inputView)
        addView(inputPanel)

        val errorView = createErrorView(
            typography = _properties.itemTemplate?.error?.typography,
            errorMessage = _properties.defaultErrorText,
            textAlignment = _properties.itemTemplate?.error?.textAlignment,
            color = _properties.itemTemplate?.error?.color
        )
        addView(errorView)
    }

    abstract fun getContentView(): View

    open fun createErrorView(
        typography: String?,
        errorMessage: String?,
        textAlignment: String?,
        color: String?
    ): SBSTextView {
        return SBSTextView(context, null).apply {
            setStyle(SBSTextView.SBSTextViewStyle.fromLabel(typography))
            text = LocalizationUtils.getLocalizedString(_packageName, errorMessage)
            // Uses the mapped color when the template gives one, otherwise the border color of a
            // default SBSComponentImp.
            setTextColor(
                color?.let {
                    SBSColorMapper.getColor(it)
                } ?: SBSComponentImp(
                    resources,
                    context,
                    false
                ).borderColor
            )
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = context.resources.getDimensionPixelSize(R.dimen.p)
            }
            setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(textAlignment))
            this@SBSDropdownBaseContainerView.errorView = this
            // Starts hidden; showError or setErrorVisible reveals it.
            isVisible = false
        }
    }

    private fun sbsDropdownPanel(
        context: Context,
        view: View,
        style: String = "light"
    ): View {
        val panel = SBSPanel(context, null).apply {
            setStyle(style)
        }

        val panelLayout = LinearLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            orientation = VERTICAL
            addView(view)
        }
        panel.addView(panelLayout)

        val shapeDrawable = GradientDrawable()

        // The background is built only after the panel's next layout, when resolveRadius receives
        // the laid-out panel; until then only setStyle has styled it.
        panel.runOnNextLayout {
            val radius = Radius.resolveRadius(
                panel,
                Radius.parseRadius(DropdownConfig.cornerRadius, 8f)
            ).toInt()
            // The resolved radius is truncated to Int and then treated as dp, so a resolved 8.6
            // becomes 8 dp before conversion to pixels.
            val borderWidthPx = dpToPx(1, context)

            // The 1 dp stroke uses DropdownConfig.backgroundColor when set and falls back to
            // R.color.b; the fill is always R.color.o.
            val borderColor = DropdownConfig.backgroundColor ?: context.resources.getColor(R.color.b, null)
            shapeDrawable.setStroke(borderWidthPx, borderColor)
            shapeDrawable.cornerRadius = dpToPx(radius, context).toFloat()
            shapeDrawable.setColor(context.resources.getColor(R.color.o, null))

            panel.background = shapeDrawable
        }

        return panel
    }

    abstract fun setSelectedValue(value: AutoCompleteItem?)

    fun isErrorVisible(): Boolean {
        return errorView.isVisible
    }

    fun showError() {
        setErrorVisible(true)
        // Resets the text to the localized default message, overwriting any text set earlier
        // through setErrorMessage.
        this.setErrorMessage(LocalizationUtils.getLocalizedString(_packageName, _properties.defaultErrorText))
    }

    fun setErrorVisible(isVisible: Boolean) {
        errorView.isVisible = isVisible
    }

    fun setContainerAlpha(alpha: Float) {
        this.alpha = alpha
    }

    /**
     * A null message is ignored and the previous text stays.
     */
    fun setErrorMessage(error: String?) {
        if (error != null) {
            errorView.text = error
        }
    }

    protected fun displayFullScreenOverlay(show: Boolean) {
        if (show) {
            // Create only new instance if it is not already showing up...
            if (overlay?.isAdded == true) return
            // The context must be a MainActivity, or the cast throws before anything is shown.
            // Title, content descriptions and the optional toolbar button are set before
            // onOverlayCreated, so the subclass receives an already configured overlay.
            SBSFullScreenOverlay.create(
                overlayGuard = SBSOverlayGuardLayout(context),
                onViewAttached = { overlay ->
                    this@SBSDropdownBaseContainerView.overlay = overlay
                    overlay.setTitle(getOverlayTitle())
                    overlay.setTitleContentDescription(getOverlayTitle())
                    overlay.setNavIconContentDescription(context.getString(R.string.H))

                    _properties.rightButtonTitle?.let {
                        // Added only when rightButtonTitle is set. Its action clears the search
                        // for this element's identifier and does nothing when the data provider is
                        // not a DropdownDataProvider.
                        overlay.addToolbarItem(
                            type = _properties.type ?: "",
                            itemText = LocalizationUtils.getLocalizedString(_packageName, _properties.rightButtonTitle ?: ""),
                            identifier = _dto.identifier ?: "",
                            defaultResID = View.generateViewId(),
                            { (_data as? DropdownDataProvider)?.clearSearch(_dto.identifier ?: "") }
                        )
                    }
                    onOverlayCreated(overlay)
                }
            ).show((context as MainActivity).supportFragmentManager, "")
        } else {
            // Hide the overlay
            overlay?.dismiss()
        }
    }

    abstract fun getOverlayTitle(): String

    abstract fun onOverlayCreated(overlay: SBSFullScreenOverlay)

    abstract fun onItemSelected(selected: AutoCompleteItem?)

    /**
     * Does nothing until an overlay has attached.
     */
    protected fun setOverlayLoading(isLoading: Boolean) {
        // Set the loading state of the overlay
        overlay?.setProgressVisible(isLoading)
    }

    /**
     * Default no-op hooks that subclasses override when they support preselection or excluded
     * options.
     */
    open fun setPreSelectedValue(preSelected: String?) {}

    open fun setExcludedOptions(excludeOption: List<String>?) {}

    fun setOptionsSelectionCallback(callback: ((AutoCompleteItem) -> Unit)) {
        onOptionSelectionCallback = callback
    }
}
