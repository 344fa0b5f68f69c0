/*
 * Builds an information panel view from a design element. The JSON props are parsed once; an
 * InfoPanelDataProvider may override the text, type and visibility, and an
 * ActionScreenDataProvider supplies the button callback. createView configures the panel, then
 * subscribes to the provider's panel data so later events can relabel or hide it. That
 * subscription needs a lifecycle owner, so it is made at once if the view is already attached, or
 * else on its first attach to a window. Constructing the model also writes the four status icons
 * into the shared InfoPanelConfig.
 */
package com.lornedor.foundation.lowcode.view.informationpanel

import androidx.lifecycle.findViewTreeLifecycleOwner
import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.components.theme.InfoPanelConfig
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.InformationPanelProps
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.InfoPanelDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class InformationPanelModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    val data: ViewModelFactory.ScreenDataProvider,
) : SBSDesignElementModel {
    /**
     * Null when the element has no props, in which case createView takes its text and panel type
     * from the data provider instead.
     */
    private var props: InformationPanelProps? =
        dto.props?.let { Gson().fromJson(it, InformationPanelProps::class.java) }
    private var buttonCallback: ((Any?) -> Unit)? = null

    init {
        when(data){
            is ActionScreenDataProvider -> {
                // Only an ActionScreenDataProvider gives a callback; if its action is not a
                // function, the safe cast yields null and button clicks do nothing.
                buttonCallback = data.action as? (Any?) -> Unit
            }
        }
        configureIcons()
    }

    /**
     * InfoPanelConfig is shared, so each model created replaces the icons set by the one before
     * it.
     */
    private fun configureIcons() {
        InfoPanelConfig.informationIcon = IconUtils.getIconDrawable(context, "information")
        InfoPanelConfig.warningIcon = IconUtils.getIconDrawable(context, "warning")
        InfoPanelConfig.errorIcon = IconUtils.getIconDrawable(context, "error")
        InfoPanelConfig.successIcon = IconUtils.getIconDrawable(context, "success")
    }

    /**
     * Label text events are localized before display, and visibility events use GONE rather than
     * INVISIBLE, so a hidden panel takes no layout space.
     */
    private fun applyEvent(event: InfoPanelEvents, infoPanel: SBSInformationPanel) {
        when(event){
            is InfoPanelEvents.LabelText -> infoPanel.setLabelText(
                LocalizationUtils.getLocalizedString(
                    packageName, event.text
                )
            )

            is InfoPanelEvents.Visibility -> infoPanel.visibility =
                if (event.isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun createView(): View {
        val infoPanelView = SBSInformationPanel(context)
        infoPanelView.apply {
            // With props, the provider's text for this element's identifier wins and the props
            // text is the fallback. Without props, the provider is asked with an empty key, its
            // panel type is used, and no button listener is set.
            props?.let {
                val infoText = when(data){
                    is InfoPanelDataProvider -> data.getInfoText(it.infoText, dto.identifier) ?: it.infoText
                    else -> it.infoText
                }
                configure(
                    LocalizationUtils.getLocalizedString(packageName, infoText),
                    it.type?.let { type ->
                        SBSInformationPanel.PanelType.valueOf(type.uppercase())
                    },
                    dismissible = it.showCloseIcon ?: false,
                    buttonText = LocalizationUtils.getLocalizedString(packageName, it.buttonText ?: "")
                )
                setButtonOnClickListener { onButtonClick(it) }
            } ?: configure(
                LocalizationUtils.getLocalizedString(
                    packageName,
                    (data as? InfoPanelDataProvider)?.getInfoText(
                        "",
                        dto.identifier
                    ) ?: ""
                ),
                (data as? InfoPanelDataProvider)?.getPanelType(), props?.showCloseIcon ?: false
            )
            setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
            (data as? InfoPanelDataProvider)?.let {
                // This overrides the panel's default visibility, but only when the data provider
                // is an InfoPanelDataProvider.
                visibility = if (it.isPanelVisible()) View.VISIBLE else View.GONE
            }
            // Panel events need a lifecycle owner, which is only available once the view is attached
            if (ViewCompat.isAttachedToWindow(this)) {
                // If the view tree has no lifecycle owner, no observer is registered and later
                // events are never applied.
                this.findViewTreeLifecycleOwner()?.let { owner ->
                    (data as? InfoPanelDataProvider)?.let {
                        // Null events are skipped.
                        it.getPanelData()?.observe(owner) { event ->
                            event?.let { applyEvent(it, this) }
                        }
                    }
                }
            } else {
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        // Removing the listener first means a later reattach does not register a
                        // second observer.
                        removeOnAttachStateChangeListener(this)
                        this@apply.findViewTreeLifecycleOwner()?.let { owner ->
                            (data as? InfoPanelDataProvider)?.let {
                                it.getPanelData()?.observe(owner) { event ->
                                    event?.let { applyEvent(it, this@apply) }
                                }
                            }
                        }
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        // No operation needed on detach
                    }
                })
            }
        }
        return infoPanelView
    }

    private fun onButtonClick(v: View) {
        props?.let {
            // The callback receives the props' buttonAction value, not the clicked view, and
            // nothing is invoked when props are null.
            buttonCallback?.invoke(it.buttonAction)
        }
    }
}
