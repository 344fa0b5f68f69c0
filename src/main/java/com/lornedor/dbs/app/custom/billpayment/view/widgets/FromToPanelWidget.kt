/*
 * Connects FromToPanelView to the low-code form model. The widget registers itself with a
 * SBSFormScreenDataProvider at construction and creates the view on demand. It reports a Pair of
 * the view's selected account and invoice as its value under the identifier "from_to". Validation
 * always passes, and the setValue, error, hide and show hooks do nothing.
 */
package com.lornedor.dbs.app.custom.billpayment.view.widgets

import android.content.Context
import android.view.View
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

class FromToPanelWidget(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider,
) : SBSFormFieldModel(data), SBSDesignElementModel {

    /**
     * Null until createView runs; getValue then returns Pair(null, null). Each createView call
     * replaces it, so values come from the newest view.
     */
    private var panelView: FromToPanelView? = null

    /**
     * Registration happens only when the provider is a form data provider; any other provider
     * leaves the widget unregistered.
     */
    init {
        (dataProvider as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    /**
     * Returns the [ViewModelFactory.ScreenDataProvider] passed to the constructor.
     */
    override val dataProvider: ViewModelFactory.ScreenDataProvider get() = data

    override fun getIdentifier(): String = "from_to"

    /**
     * Reads the view's current selections at call time, so the pair reflects the latest choices
     * made in the panel.
     */
    override fun getValue(): Any? {
        return Pair(panelView?.accountFrom,panelView?.selectedInvoice)
    }

    override fun setValue(value: String?) {
        // Nothing
    }

    override fun validate(): Boolean {
        return true
    }

    override fun showError(value: String?) {

    }

    override fun hide() {

    }

    override fun show() {

    }

    /**
     * Creates a new panel view and keeps a reference to it for [getValue].
     */
    override fun createView(): View {
        panelView = FromToPanelView(dto, context, dataProvider)
        return panelView as View
    }
}
