package com.lornedor.foundation.theme.ui.components

import android.view.View
import android.widget.LinearLayout
import com.lornedor.foundation.formgenerator.data.model.Choice
import com.lornedor.foundation.formgenerator.data.model.SBSFoundationFormField
import java.text.ParseException

/**
 * Base class for UI components.
 *
 * This abstract class defines common properties and functionality shared by all UI components.
 * It extends `LinearLayout` to provide a layout structure for the component.
 *
 * @property isVisible Flag indicating whether the component is visible.
 * @property name The name of the UI component.
 * @property view The associated view for the component.
 * @property placeholderText The placeholder text for the component, if any.
 * @property validation Flag indicating whether validation is required.
 * @property formField The associated form field for the component.
 * @property isCustomField Flag indicating whether the component is a custom field.
 * @property eventListener Listener for handling events dispatched by the component.
 * @property choices List of choices for selection components, if applicable.
 * @property groupName The group name of the component, if applicable.
 * @property options Additional options for the component, if applicable.
 */
abstract class SBSFoundationUIComponent protected constructor() : LinearLayout(null) {
    private var isVisible = false
    private var name: String? = null
    private var view: View? = null
    private var placeholderText: String? = null
    var validation = false
        set(value) {
            field = value
            formField?.required = value
        }
    private var formField: SBSFoundationFormField? = null
    abstract fun getLayoutId(): Int
    abstract fun getValue(): Any?

    @Throws(ParseException::class)
    abstract fun setValue(value: Any?)
    abstract fun setError(error: String?)

    private var isCustomField: Boolean = false
    private var eventListener: SBSFoundationUIEventsListener? = null
    /**
     * This defaults to an empty list. Selection components index into it and compare against its
     * localized texts.
     */
    var choices: List<Choice> = mutableListOf()
    private var groupName: String? = null
    var options: HashMap<String, String?>? = null
    fun dispatchEvent(eventType: EventType, data: Any?) {
        // Events are sent only when a listener is set. In that case formField and its name must be
        // non-null, or this throws NullPointerException.
        eventListener?.onEvent(eventType, formField!!.name!!, data)
    }

    fun getEventListener(): SBSFoundationUIEventsListener {
        // This throws NullPointerException if no listener has been set.
        return eventListener!!
    }

    fun setEventListener(eventListener: SBSFoundationUIEventsListener) {
        this.eventListener = eventListener
    }

    fun getFormField(): SBSFoundationFormField? {
        return formField
    }

    fun setFormField(formField: SBSFoundationFormField) {
        this.formField = formField
    }

    fun getGroupName(): String? {
        return groupName
    }

    fun setGroupName(group: String) {
        groupName = group
    }

    /**
     * Only this class can write isCustomField and none of its members change it, so this returns
     * false.
     */
    fun getIsCustomField(): Boolean {
        return isCustomField
    }

    fun getIsVisible(): Boolean {
        return isVisible
    }

    fun setIsVisible(visible: Boolean) {
        isVisible = visible
    }

    fun getName(): String? {
        return name
    }

    fun setName(name: String) {
        this.name = name
    }

    fun getPlaceholderText(): String? {
        return placeholderText
    }

    fun setPlaceholderText(placeholder: String) {
        placeholderText = placeholder
    }

    fun getView(): View? {
        return view
    }
}
