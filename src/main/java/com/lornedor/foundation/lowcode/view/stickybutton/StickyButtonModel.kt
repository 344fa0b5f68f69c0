/*
 * Builds an SBSStickyButton from a low-code design element whose JSON props are parsed with Gson,
 * and wires it to whichever action providers the screen's data object implements. The constructor
 * captures top, bottom and checkbox callbacks and checkbox LiveData by casting that data object.
 * createView then applies the variant style, which configures one or two buttons and maybe a
 * checkbox, and subscribes to LiveData once a lifecycle owner exists. A button click goes first to
 * the app-wide custom action provider when it knows the action reference, and otherwise to the
 * callback captured for that button order.
 */
package com.lornedor.foundation.lowcode.view.stickybutton

import androidx.lifecycle.findViewTreeLifecycleOwner
import com.lornedor.foundation.lowcode.custom.extensibility.actionTypes
import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSStickyButton
import com.lornedor.components.molecules.SBSStickyButton.StickyButtonStyle
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.ButtonProps
import com.lornedor.foundation.data.network.entity.lowcode.props.StickyButtonProps
import com.lornedor.foundation.lowcode.controller.CheckBoxStickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class StickyButtonModel(
    val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    val data: ViewModelFactory.ScreenDataProvider,
) : SBSDesignElementModel {

    /**
     * Parsed once when the model is built, so every view from createView shares these props;
     * malformed JSON makes Gson throw here instead of failing later during rendering.
     */
    private var props: StickyButtonProps = Gson().fromJson(dto.props, StickyButtonProps::class.java)
    private var topAction: ((action: String?) -> Unit)? = null
    private var bottomAction: ((action: String?) -> Unit)? = null
    private var clickAction: ((action: String?) -> Unit)? = null
    private var checkedLiveData: MutableLiveData<SBSTextStyler>? = null
    private var stateLiveData: MutableLiveData<Boolean>? = null

    init {
        // The data object may implement either provider interface, both, or neither; each one it
        // lacks leaves its related fields null, so the button renders without those callbacks or
        // observers.
        val actionDataProvider = data as? StickyButtonActionDataProvider

        if (actionDataProvider != null) {

            // If the provider's value is not a function, the safe cast yields null and the top
            // button keeps no callback of its own.
            topAction = actionDataProvider.topButtonAction as? (String?) -> Unit
            (actionDataProvider.bottomButtonAction as? (String?) -> Unit)?.let { bottomAction = it }

        }

        val checkBoxDataProvider = data as? CheckBoxStickyButtonActionDataProvider

        if (checkBoxDataProvider != null) {

            (checkBoxDataProvider.getCheckBoxTextAction() as? (String?) -> Unit)?.let { clickAction = it }
            // The first LiveData supplies styled checkbox text and the second drives the top
            // button's state; both are only observed in createView.
            checkedLiveData = checkBoxDataProvider.getCheckBoxTextStylerLiveData()
            stateLiveData = checkBoxDataProvider.getTopButtonEnableObserver()

        }
    }

    override fun createView(): View {
        val view = SBSStickyButton(context, null)
        val variant = props.variant
        if (variant != null) {
            // A variant that fromValue does not recognise falls back to SINGLE, while a null
            // variant skips styling entirely and leaves the view's defaults.
            val style =
                SBSStickyButton.StickyButtonStyle.fromValue(variant) ?: StickyButtonStyle.SINGLE
            applyStyle(view, style)
        }
        view.setAccessibilityIdentifier(dto.identifier)
        // Checkbox toggles are forwarded to the checkbox provider so screen state follows the
        // view; without that provider a toggle changes only the view.
        view.setOnCheckedChangeListener { isChecked: Boolean ->
            (data as? CheckBoxStickyButtonActionDataProvider)?.setChecked(isChecked)
        }
        view.setTransparency(props.transparent)

        // Observers attach only when the Context is itself a LifecycleOwner, such as a
        // ComponentActivity; otherwise checkbox text and top-button state never update from
        // LiveData.
        view.context.let { it as? LifecycleOwner }?.let { lifecycleOwner ->
            checkedLiveData?.observe(lifecycleOwner) {
                view.setCheckboxSpannableText(it.format(packageName, SBSTextStyleType.COLORED))
            }
        }

        view.context.let { it as? LifecycleOwner }?.let { lifecycleOwner ->
            stateLiveData?.observe(
                lifecycleOwner
            ) { visible ->
                props.variant?.let { variant ->
                    val style = StickyButtonStyle.fromValue(variant)
                    // The variant is resolved again on each emission. For the checkbox variant the
                    // value goes through the checkbox-aware setter, and for every other variant it
                    // sets enablement directly.
                    if (style == StickyButtonStyle.CHECKBOX) {
                        view.setTopButtonStateBasedOnCheckBox(visible)
                    } else {
                        view.setTopButtonEnabled(visible)
                    }
                }
            }
        }

        // The checkbox has no action reference of its own, so its callback always receives null.
        view.setCheckboxClickListener(true) {
            clickAction?.invoke(null)
        }

        // findViewTreeLifecycleOwner resolves only once the view sits in a window hierarchy, so a
        // fresh, unattached view defers this subscription until attach. Each emission must be a
        // Pair of ButtonOrder and visibility; anything else is ignored, and a second value other
        // than true hides that button.
        if (ViewCompat.isAttachedToWindow(view)) {
            view.findViewTreeLifecycleOwner()?.let { owner ->
                ((data as? StickyButtonActionDataProvider)?.getButtonActionData(
                    props.attributes.topButton.action,
                    props.attributes.bottomButton?.action
                ))?.observe(owner) { pair ->
                    (pair as? Pair<*, *>)?.let {
                        (it.first as? SBSStickyButton.ButtonOrder)?.let { order -> view.setButtonVisible(order, it.second == true) }
                    }
                }
            }
        } else {
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Removing the listener on first attach means a later detach and reattach does
                    // not add a second observer.
                    view.removeOnAttachStateChangeListener(this)
                    view.findViewTreeLifecycleOwner()?.let { owner ->
                        ((data as? StickyButtonActionDataProvider)?.getButtonActionData(
                            props.attributes.topButton.action,
                            props.attributes.bottomButton?.action
                        ))?.observe(owner) { pair ->
                            (pair as? Pair<*, *>)?.let {
                                (it.first as? SBSStickyButton.ButtonOrder)?.let { order -> view.setButtonVisible(order, it.second == true) }
                            }
                        }
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }

        return view
    }

    /**
     * Only the top button is configured here. The checkbox label is localized and its content
     * description comes from resources, and both are set only when checkboxText is present.
     */
    private fun applyCheckBox(view: SBSStickyButton) {
        applyTopButton(view)

        props.attributes.checkboxText?.let {
            view.setCheckboxText(LocalizationUtils.getLocalizedString(packageName, it))
            val contentDescription: String =
                view.resources.getString(com.lornedor.foundation.R.string.sticky_button_checkbox_description)
            view.setCheckBoxContentDescription(contentDescription)
        }

    }

    private fun applyTopButton(view: SBSStickyButton) {
        val topButtonProps = props.attributes.topButton
        setSBSButtonAttributes(view, SBSStickyButton.ButtonOrder.TOP, topButtonProps)
    }

    /**
     * SINGLE, TWO and CHECKBOX all configure the top button, and TWO adds the bottom one. Any
     * other style configures no button but is still passed to the view.
     */
    private fun applyStyle(view: SBSStickyButton, style: StickyButtonStyle) {
        when (style) {
            StickyButtonStyle.SINGLE -> applyTopButton(view)
            StickyButtonStyle.TWO -> applyBottomButton(view)
            StickyButtonStyle.CHECKBOX -> applyCheckBox(view)
            else -> {
            }
        }
        view.setStickyButtonStyle(style)
    }

    private fun applyBottomButton(view: SBSStickyButton) {
        applyTopButton(view)
        props.attributes.bottomButton?.let {
            setSBSButtonAttributes(view, SBSStickyButton.ButtonOrder.BOTTOM, it)
        }

    }

    /**
     * The result is null when the data object did not supply a callback for that order, and the
     * caller then does nothing.
     */
    private fun getActionForOrder(buttonOrder: SBSStickyButton.ButtonOrder): ((action: String?) -> Unit)? {
        return when (buttonOrder) {
            SBSStickyButton.ButtonOrder.TOP -> topAction
            SBSStickyButton.ButtonOrder.BOTTOM -> bottomAction
        }
    }

    private fun resolveButtonText(
        buttonOrder: SBSStickyButton.ButtonOrder,
        buttonProps: ButtonProps
    ): String {
        val actionProvider = data as? StickyButtonActionDataProvider

        // Provider text overrides props text, using the pair's first entry for TOP and second for
        // BOTTOM. For example, a pair of "Pay" and null gives the top button "Pay", while the
        // bottom falls back to buttonProps.text; the chosen text is then localized.
        val text =
            actionProvider?.getButtonActionPair()?.let { pair ->
                (if (buttonOrder == SBSStickyButton.ButtonOrder.TOP) pair.first else pair.second) as? String
            } ?: buttonProps.text

        return LocalizationUtils.getLocalizedString(packageName, text)
    }

    private fun setSBSButtonAttributes(
        view: SBSStickyButton,
        buttonOrder: SBSStickyButton.ButtonOrder,
        buttonProps: ButtonProps
    ) {
        val buttonText = resolveButtonText(buttonOrder, buttonProps)

        view.setButtonConfig(
            buttonOrder,
            Pair(buttonText, buttonProps.variant)
        )

        view.setButtonSize(buttonOrder, buttonProps.size)

        view.setButtonOnClickListener(buttonOrder) { _ ->
            // Actions registered with the app's custom action provider take precedence
            val executed =
                if (ApplicationConfiguration.getInstance().lowCodeDependencies?.actionProvider?.actionTypes?.contains(
                        buttonProps.action
                    ) == true
                ) {
                    ApplicationConfiguration.getInstance().lowCodeDependencies?.actionProvider?.execute(
                        reference = buttonProps.action,
                        context = view.context,
                        screenDataProvider = data as? ScreenDetailsProvider
                    )
                    true
                } else false

            // The fallback hands the props action reference to the captured callback for this
            // order.
            if (!executed) {
                getActionForOrder(buttonOrder)?.let { action ->
                    action(buttonProps.action)
                }
            }
        }

        // The identifier is the resolved, localized text, so it changes with the locale and with
        // any provider override.
        view.setButtonAccessibilityIdentifier(buttonOrder, buttonText)
    }

}
