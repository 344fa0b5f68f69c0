package com.lornedor.foundation.lowcode.view.documentpicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPickerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createPanel
import unnamed.SBSDocument

/**
 * The single-document picker: one row per document type in a panel. A tap on a row reports the
 * type (and its picked document, if any); picked documents are shown in their row.
 */
internal class SBSDocumentPickerView(
    context: Context,
    attrs: AttributeSet?,
    documentPickerProps: DocumentPickerProps,
    packageName: LowCodeController.PACKAGE,
    private val onItemSelected: (String, SBSDocument?) -> Unit,
    private val onDocumentCountChanged: (Int) -> Unit,
    identifier: String?
) : LinearLayout(context, attrs), DocumentPickerView {

    private var items: List<DocumentPickerItem> = emptyList()

    private val adapter = DocumentPickerAdapter(
        context,
        documentPickerProps,
        { documentIdentifier, document -> onItemSelected(documentIdentifier, document) },
        items,
        packageName
    )

    init {
        orientation = VERTICAL
        contentDescription = identifier
        val list = RecyclerView(context).apply {
            adapter = this@SBSDocumentPickerView.adapter
            layoutManager = LinearLayoutManager(context)
            // The list scrolls with the screen.
            isNestedScrollingEnabled = false
        }
        addView(createPanel(context, list))
    }

    override fun showDocuments(documentPickerList: List<DocumentPickerItem>?) {
        items = documentPickerList ?: emptyList()
        adapter.refresh(items)
        notifyCount()
    }

    /**
     * The document picked for [identifier] replaces its row's document; a null document clears it.
     */
    override fun updateDocument(identifier: String?, document: SBSDocument?, position: Int?) {
        items = items.map { item ->
            if (item.documentIdentifier == identifier) item.copyWithDocument(document) else item
        }
        adapter.refresh(items)
        notifyCount()
    }

    private fun notifyCount() {
        onDocumentCountChanged(items.count { it.document != null })
    }

    /**
     * The rows with their picked documents.
     */
    override val documentPickerValue: Any?
        get() = items
}
