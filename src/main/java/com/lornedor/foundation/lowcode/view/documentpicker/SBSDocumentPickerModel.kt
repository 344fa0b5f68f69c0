/*
 * Form-field model for a document picker element. Its props are parsed from the design element's
 * JSON once, at construction. createView builds either a multi-document container or a single
 * picker view and stores it in a lateinit field. hide, show, getValue, reset and handleDocument
 * all use that field, so createView must run before any of them. User picks and count changes are
 * forwarded to the screen data provider only when it implements DocumentPickerDataProvider. On
 * reset, the current document list is pushed back into the view.
 */
package com.lornedor.foundation.lowcode.view.documentpicker

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPickerProps
import com.lornedor.foundation.lowcode.controller.DocumentPickerDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.documentpicker.section.MultiDocumentPickerContainerView
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import unnamed.SBSDocument

/**
 * View model for the Document Picker component.
 *
 * This class acts as a bridge between the UI layer and the data/business logic layer (Data Provider).
 * It manages the state of the Document Picker, including validation, visibility, and interaction handling.
 *
 * Responsible for initializing the UI, enabling the interactivity.
 */
class SBSDocumentPickerModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data), SBSDesignElementModel {

    /**
     * Props is read once from the DTO's JSON string, and the shown code never reassigns it.
     */
    private var props: DocumentPickerProps = Gson().fromJson(dto.props, DocumentPickerProps::class.java)
    private val context: Context = context
    /**
     * Until createView assigns this, any method touching it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var documentPickerView: DocumentPickerView

    init {
        // Register this field with the form so it takes part in the form's handling
        (data as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    override fun hide() {
        documentPickerView.setVisibility(View.GONE)
    }

    override fun show() {
        documentPickerView.setVisibility(View.VISIBLE)
    }

    override fun getIdentifier(): String {
        // A missing attribute gives an empty identifier rather than null.
        return props.attribute.orEmpty()
    }

    override fun getValue(): Any? {
        // The value is whatever the current view exposes. With no view created yet, this throws.
        return documentPickerView.documentPickerValue
    }

    override fun validate(): Boolean {
        // This field never blocks form validation.
        return true
    }

    override fun showError(value: String?) {
        // Document picker does not support to apply error
    }

    override fun setValue(value: String?) {
        // Document picker does not support to set value
    }

    /**
     * Refreshing happens only when the provider implements DocumentPickerDataProvider and returns
     * a non-null list. Otherwise only the base reset runs and visibility is left as it was.
     */
    override fun reset() {
        super.reset()
        
        val dataProvider = data as? DocumentPickerDataProvider
        dataProvider?.getDocuments()?.let {
            documentPickerView.showDocuments(it)
            // An empty list hides the whole picker, and any documents show it again.
            if (it.isEmpty()) {
                hide()
            } else {
                show()
            }
        }
    }

    override fun createView(): View? {
        // A null flag counts as false, so the single-document view is the default.
        if (props.isSupportMultipleDocument == true) {
            documentPickerView = MultiDocumentPickerContainerView(
                context = context,
                attrs = null,
                props = props,
                packageName = packageName,
                clickObserver = { elementIdentifier, document, index ->
                    (data as? DocumentPickerDataProvider)?.onDocumentSelected(elementIdentifier, document, index)
                },
                selectedDocumentCountObserver = { count ->
                    (data as? DocumentPickerDataProvider)?.onDocumentCountChanged(count)
                },
                hintText = null
            )
            // The cast only supplies the View type that createView returns. It holds because the
            // field was just set to this class.
            return documentPickerView as MultiDocumentPickerContainerView
        } else {
            // In the single-document picker, selections are forwarded with a null index, while the
            // multi container passes the row index.
            documentPickerView = SBSDocumentPickerView(
                context = context,
                attrs = null,
                documentPickerProps = props,
                packageName = packageName,
                onItemSelected = { elementIdentifier, document ->
                    (data as? DocumentPickerDataProvider)?.onDocumentSelected(elementIdentifier, document, null)
                },
                onDocumentCountChanged = {
                    (data as? DocumentPickerDataProvider)?.onDocumentCountChanged(it)
                },
                identifier = (data as? DocumentPickerDataProvider)?.identifier
            )
            return documentPickerView as SBSDocumentPickerView
        }
    }

    override fun handleDocument(identifier: String?, document: SBSDocument?, pos: Int?) {
        // The base class handles the document first, and only then is the view updated at the
        // given position.
        super.handleDocument(identifier, document, pos)
        documentPickerView.updateDocument(identifier, document, pos)
    }
}
