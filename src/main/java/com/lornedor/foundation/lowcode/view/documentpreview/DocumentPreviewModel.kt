/*
 * Adapts a document-preview design element to the form-field contract. It parses the element's
 * JSON props once at construction and registers itself with the screen's data provider when that
 * provider is a form provider. It builds a PdfPreviewView when asked. It holds no value and always
 * validates, so show, hide and reset only have an effect after createView has run; before that
 * they do nothing.
 */
package com.lornedor.foundation.lowcode.view.documentpreview

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPreviewProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

internal class DocumentPreviewModel(packageName: LowCodeController.PACKAGE, dto: SBSDesignElementDTO, context: Context, data: ViewModelFactory.ScreenDataProvider) : SBSFormFieldModel(data) {
    private val designElement : SBSDesignElementDTO = dto
    /**
     * Parsed once here, so every view that createView builds receives this same props object.
     */
    private val props : DocumentPreviewProps = Gson().fromJson(dto.props, DocumentPreviewProps::class.java)
    private val context : Context = context
    private val lowCodePackage : LowCodeController.PACKAGE = packageName

    private var previewView: PdfPreviewView? = null

    init {
        (data as? SBSFormScreenDataProvider)?.registerModel(this)
    }

    override fun getIdentifier(): String {
        return designElement.identifier ?: ""
    }

    override fun getValue(): Any? {
        return null
    }


    override fun setValue(value: String?) {
        /* Nothing to do */
    }

    override fun validate(): Boolean {
        return true
    }

    override fun show() {
        previewView?.let {
            it.visibility = View.VISIBLE
        }
    }

    override fun hide() {
        previewView?.let {
            it.visibility = View.GONE
        }
    }

    override fun reset() {
        previewView?.refresh()
    }

    override fun showError(value: String?) {
        //Nothing here
    }

    override fun createView(): View {
        // Each call builds a new view and replaces the stored reference, so show, hide and reset
        // then act only on the latest view.
        previewView = PdfPreviewView(props, dataProvider, context)
        return previewView!!
    }
}
