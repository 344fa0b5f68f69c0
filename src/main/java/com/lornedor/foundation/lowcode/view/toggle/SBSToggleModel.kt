package com.lornedor.foundation.lowcode.view.toggle

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.CompoundButton
import com.google.gson.Gson
import com.lornedor.components.dpToPx
import com.lornedor.components.molecules.SBSToggle
import com.lornedor.components.runOnNextLayout
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.ToggleConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSToggleProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SBSToggleDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

/**
 * Form field backed by an SBSToggle. Changes are forwarded only when the screen data also
 * implements SBSToggleDataProvider.
 */
class SBSToggleModel(
        private val packageName: LowCodeController.PACKAGE,
        /** The DTO for the toggle model (Java: getDto()). */
        val dto: SBSDesignElementDTO,
        private val context: Context,
        data: ViewModelFactory.ScreenDataProvider,
) :
        SBSFormFieldModel(data) {
    private val props: SBSToggleProps = Gson().fromJson(dto.props, SBSToggleProps::class.java)
    /**
     * Null when the screen data is not an SBSToggleDataProvider. In that case toggling only
     * updates the view.
     */
    private var toggleDataProvider: SBSToggleDataProvider? = data as? SBSToggleDataProvider
    /**
     * Starting value passed as componentRadius to parseRadius. It is overwritten by the resolved
     * radius once layout runs.
     */
    private var cornerRadius: Int = 8
    /**
     * Set only by createView. getValue, setValue, show and hide throw
     * UninitializedPropertyAccessException if called before it.
     */
    private lateinit var toggleView: SBSToggle

    /**
     * Apply accessibility identifiers to the toggle view.
     */
    private fun applyAccessibilityIds(sbsToggle: SBSToggle, label: String, hint: String?) {
        // The accessibility id is the label plus a space and a localized suffix.
        sbsToggle.setAccessibilityIdentifier(label + " " +
                sbsToggle.context.getString(R.string.N))
        sbsToggle.setLabelAccessibilityIdentifier(label)
        sbsToggle.setHintAccessibilityIdentifier(hint)
    }

    /**
     * Registration happens at construction, so the form can hold this model before createView has
     * built the toggle.
     */
    init {
        (data as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    /**
     * Get the identifier for the toggle model.
     * @return The identifier string.
     */
    override fun getIdentifier(): String {
        // A missing attribute gives an empty identifier.
        return props.attribute ?: ""
    }

    /**
     * Get the value of the toggle model.
     * @return The checked state.
     */
    override fun getValue(): Any? {
         val toggle = getToggleView()
        return toggle.isChecked()
    }

    /**
     * Show the toggle view.
     */
    override fun show() {
        getToggleView().visibility = View.VISIBLE
    }

    /**
     * Hide the toggle view.
     */
    override fun hide() {
        getToggleView().visibility = View.GONE
    }

    /**
     * Validate the toggle model (always returns true).
     * @return Validation result.
     */
    override fun validate(): Boolean {
        return true
    }

    /**
     * Show error for the toggle model (no-op).
     * @param value Error message.
     */
    override fun showError(value: String?) {
        //no need for toggle
    }
    /**
     * Set the value of the toggle model.
     * @param value Value as string.
     */
    override fun setValue(value: String?) {
        val toggle = getToggleView()
        // Only the exact strings "true" and "1" check the toggle. Null, "TRUE", "yes" and anything
        // else uncheck it.
        toggle.setChecked(value == "true" || value == "1")
    }

    /**
     * Create the view for the toggle model.
     * @return Panel view containing the toggle.
     */
    override fun createView(): View {
        // Localize label, fallback to default_label if needed
        var label = localize(props.label)
        // If localize returns its input unchanged, it is treated as having no translation, and
        // defaultLabel is used when present. For example, a label "k" with no entry and
        // defaultLabel "On" gives "On".
        if (label.equals(props.label)) label = props.defaultLabel ?: label

        val toggle = SBSToggle(context, null)
        toggle.hint = props.hint?.let { localize(it) }
        // Localized a second time so that a defaultLabel picked above also goes through localize.
        toggle.label = localize(label)

        // Apply accessibility identifiers
        applyAccessibilityIds(toggle, toggle.label.orEmpty(), toggle.hint)

        toggle.setOnCheckedChangeListener { button, isChecked ->
            onToggleChanged(toggle, button, isChecked)
        }
        // Assigned before the layout callback below, which reads toggleView.borderColor.
        toggleView = toggle

        val panel = createPanel(context, toggle)
        val background = GradientDrawable()
        // Radius resolution takes the panel, so the border is built after the panel's next layout.
        // The same GradientDrawable is reused.
        panel.runOnNextLayout(function = {
            cornerRadius = Radius.resolveRadius(
                    view = panel,
                    radius = Radius.parseRadius(
                            radius = ToggleConfig.cornerRadius,
                            defaultRadius = cornerRadius
                    )
            ).toInt()

            val strokeWidth = dpToPx(
                    value = 1,
                    context = panel.context
            )

            background.setStroke(
                    strokeWidth,
                    toggleView.borderColor
            )
            background.cornerRadius = dpToPx(
                    value = cornerRadius,
                    context = panel.context
            ).toFloat()
            panel.background = background
        })

        return panel
    }

    /**
     * Localize a string for the toggle model.
     * @param text String to localize.
     * @return Localized string.
     */
    private fun localize(text: String): String =
            LocalizationUtils.getLocalizedString(packageName, text)

    /**
     * Handle toggle checked change event.
     */
    private fun onToggleChanged(toggle: SBSToggle, button: CompoundButton, isChecked: Boolean) {
        toggle.setChecked(isChecked)
        // Without an attribute the new state is not reported to the data provider.
        props.attribute?.let {
            toggleDataProvider?.setToggleStatus(it, isChecked)
        }
    }

    /**
     * Get the toggle view for the toggle model.
     * @return SBSToggle view.
     */
    fun getToggleView(): SBSToggle {
        return toggleView
    }

    companion object
}
