package com.lornedor.foundation.lowcode.view.documentpicker.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.atoms.SBSTextView.SBSTextViewStyle
import com.lornedor.components.molecules.SBSStaticList
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.setContentDescriptionFromResource
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPickerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerView
import unnamed.SBSDocument

/**
 * Container view that displays the document picker component with multiple selections.
 */
internal class MultiDocumentPickerContainerView(
    context: Context,
    attrs: AttributeSet?,
    props: DocumentPickerProps,
    packageName: LowCodeController.PACKAGE,
    clickObserver: (String, SBSDocument?, Int?) -> Unit,
    selectedDocumentCountObserver: (Int) -> Unit,
    hintText: String?
) :
    LinearLayout(context, attrs),
    DocumentPickerView {

    /**
     * The view that displays when no documents are picked.
     */
    private var emptyView: View? = null

    /**
     * The hint list that displays when documents are picked.
     */
    private var hintListView: View? = null

    /**
     * The layout containing the picked document sections.
     */
    private var container: LinearLayout? = null

    /**
     * Properties specific to the document picker display.
     */
    private lateinit var docsViewProps: DocumentPickerProps

    /**
     * The document picker items currently displayed.
     */
    private var documentPickerItems: List<DocumentPickerItem>? = null

    /**
     * The package to use to localize the component.
     */
    private lateinit var packageName: LowCodeController.PACKAGE

    /**
     * The picked document sections, by document identifier.
     */
    private val pickedSectionViews = hashMapOf<String, SBSPickedDocumentSectionView>()

    /**
     * The text to display on the picker when no documents are picked.
     * Falls back to the localized hint of the props when not set.
     * Display nothing if empty.
     */
    private var hintText: String? = null
        get() = field ?: docsViewProps.hintProps?.text?.let { localize(it) }

    /**
     * The adapter for the list of unselected documents.
     */
    private var adapter: MultiDocumentPickerAdapter? = null

    /**
     * The observable used to notify when a file adding action has been clicked.
     * The first String value represents the document identifier.
     * The SBSDocument represents the optional picked File.
     * The Int represents the position.
     */
    private var clickObserver: ((String, SBSDocument?, Int?) -> Unit)? = null

    /**
     * The observer notified with the number of document types having picked documents.
     */
    private var selectedDocumentCountObserver: ((Int) -> Unit)? = null

    init {
        docsViewProps = props
        this.packageName = packageName
        clickObserver.let {
            this.clickObserver = it
        }
        selectedDocumentCountObserver.let {
            this.selectedDocumentCountObserver = it
        }
        // Storing a null here keeps the getter's fallback to the localized hint from the props.
        hintText.let {
            this.hintText = it
        }
        // Runs last because building the list and hint views reads docsViewProps and packageName,
        // which are lateinit and would throw if read before the assignments above.
        initLayout(context)
    }

    private fun updateVisibility() {
        // Keyed on picked sections, not on the selected count: the empty view shows only while no
        // section is held. Either view may be null (no hint configured), and then its toggle does
        // nothing.
        if (pickedSectionViews.isNullOrEmpty()) {
            emptyView?.apply {
                this.visibility = View.VISIBLE
            }
            hintListView?.apply {
                this.visibility = View.GONE
            }
        } else {
            emptyView?.apply {
                this.visibility = View.GONE
            }
            hintListView?.apply {
                this.visibility = View.VISIBLE
            }
        }
    }

    private fun createUnselectedDocumentList(): RecyclerView {
        val unselectedDocumentList = RecyclerView(context)

        // The row position is dropped: a click on an unselected type passes no document and no
        // position, so the observer sees it as adding a new file to that type.
        val onItemClick: (String, Int) -> Unit = { docType: String, pos: Int ->
            this.clickObserver?.invoke(docType, null, null)
        }
        this.adapter = MultiDocumentPickerAdapter(
            unselectedDocumentList.context,
            docsViewProps,
            onItemClick,
            mutableListOf(),
            packageName
        )
        unselectedDocumentList.adapter = this.adapter

        unselectedDocumentList.layoutManager = LinearLayoutManager(unselectedDocumentList.context)
        // Scrolling is left to the enclosing layout so this list lays out all its rows inside it.
        unselectedDocumentList.isNestedScrollingEnabled = false
        unselectedDocumentList.layoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        unselectedDocumentList.addItemDecoration(
            MaterialDividerItemDecoration(
                unselectedDocumentList.context,
                MaterialDividerItemDecoration.VERTICAL
            ).apply {
                isLastItemDecorated = false
            }
        )

        unselectedDocumentList.setContentDescriptionFromResource(R.string.U)

        return unselectedDocumentList
    }

    private fun createHintTextView(): SBSTextView? {
        // With no hint, emptyView stays null.
        if (hintText.isNullOrEmpty()) {
            return null
        }
        val emptyTV = SBSTextView(context, null)

        emptyTV.text = localize(hintText ?: return null)
        emptyTV.setStyle(docsViewProps.hintProps?.variant)

        this.emptyView = emptyTV
        emptyTV.setAccessibilityIdentifier(emptyTV.text.toString())

        return emptyTV
    }

    private fun createHintList(): View? {
        val staticList = SBSStaticList(this.context, null)

        val hintListItems: MutableList<String> = mutableListOf()
        // The hint getter already falls back to the localized props hint, so this entry can come
        // from either source.
        hintText?.let { hintListItems.add(it) }

        docsViewProps.selectedHintProps?.text?.let { hintListItems.add(localize(it)) }
        // Null when neither hint exists, so nothing is added to the layout and hintListView stays
        // null.
        if (hintListItems.isEmpty()) {
            return null
        }
        staticList.setListData(

            title = "",
            itemList = hintListItems,
            itemStyle = SBSTextViewStyle.fromLabel(docsViewProps.hintProps?.variant)
                ?: SBSTextViewStyle.FOOTNOTE_REGULAR

        )
        this.hintListView = staticList
        return staticList
    }

    private fun initLayout(context: Context) {
        orientation = VERTICAL

        // Picked sections go into this inner container, so sections added later stay above the
        // unselected list rather than after the trailing space.
        container = LinearLayout(context, null).apply {
            orientation = VERTICAL
        }
        addView(container)

        addView(context.createSpace())
        val unselectedDocumentListSection = context.createPanel(createUnselectedDocumentList())
        addView(unselectedDocumentListSection)
        createHintTextView()?.let { addView(it) }
        createHintList()?.let { addView(it) }
        addView(context.createSpace())
    }

    private fun updatePickedDocumentSection(documentType: String?, list: List<DocumentPickerItem>?) {
        val pickedDocument = list?.firstOrNull { it.documentIdentifier == documentType }
        var updatedSections = pickedSectionViews[documentType]

        if (updatedSections != null) {
            // False means the section has removed its own child views; dropping it from the map
            // makes the next pick of this type build a new section.
            if (!updatedSections.showDocument(pickedDocument)) {
                pickedSectionViews.remove(documentType)
            }
        } else {
            val sectionView =
                SBSPickedDocumentSectionView(
                    context,
                    null,
                    docsViewProps,
                    packageName,
                    { type, sbsDoc, position -> clickObserver?.invoke(type, sbsDoc, position) },
                    pickedDocument
                )
            updatedSections = sectionView

            pickedSectionViews[documentType ?: ""] = updatedSections

            container?.addView(context.createPanel(updatedSections))
            updatedSections.showDocument(pickedDocument)
        }
    }

    private fun notifySelectedCount(count: Int) {
        this.selectedDocumentCountObserver?.invoke(count)
    }

    private fun localize(stringKey: String): String {
        return LocalizationUtils.getLocalizedString(packageName, stringKey)
    }

    /**
     * Updates the documents of the item matching the provided identifier, then refreshes
     * the unselected document list, the matching picked section and the selected count.
     *
     * @param identifier The identifier of the updated document type.
     * @param document The optional document to update.
     * @param position The position of the document.
     */
    override fun updateDocument(
        identifier: String?,
        document: SBSDocument?,
        position: Int?
    ) {
        val updatedDocument = documentPickerItems?.find { docType ->
            docType.documentIdentifier == identifier
        }

        updatedDocument?.updateDocuments(document, position)

        // first holds the types with no documents (the unselected list); second holds the types
        // with at least one document. For example, with three types where one holds two files, the
        // adapter gets two rows and the count is 1.
        val partitionedDocuments = documentPickerItems?.partition {
            it.documents.isNullOrEmpty()
        }

        partitionedDocuments?.first?.map {
            DocumentPickerListItem(
                it.name,
                it.subtitle,
                it.value,
                it.documentIdentifier
            )
        }?.let { this.adapter?.refresh(it) }

        // Only the changed type is passed. If its last document was removed, the list is empty,
        // pickedDocument is null, and the existing section clears itself.
        updatePickedDocumentSection(
            identifier,
            partitionedDocuments?.second?.filter { pickerItem ->
                pickerItem.documentIdentifier == identifier
            }
        )

        // Counts document types with documents, not individual files.
        notifySelectedCount(partitionedDocuments?.second?.size ?: 0)

        updateVisibility()
    }

    /**
     * Handles the update and display of the appearance of the document picker based on the provided document picker list.
     *
     * @param documentPickerList The optional array of [DocumentPickerItem].
     */
    override fun showDocuments(documentPickerList: List<DocumentPickerItem>?) {
        // The list itself is copied, but the items are shared, so updateDocuments also changes the
        // caller's items.
        this.documentPickerItems = documentPickerList?.toMutableList()

        val partitionedDocuments =
            this.documentPickerItems?.partition { it.documents.isNullOrEmpty() }

        container?.removeAllViews()
        pickedSectionViews.clear()
        partitionedDocuments?.second?.forEach {
            updatePickedDocumentSection(it.documentIdentifier, listOf(it))
        }

        adapter?.refresh(partitionedDocuments?.first?.map {
            DocumentPickerListItem(
                it.name, it.subtitle, it.value, it.documentIdentifier,
            )
        } ?: emptyList())

        notifySelectedCount(partitionedDocuments?.second?.size ?: 0)

        updateVisibility()
    }

    override val documentPickerValue: List<DocumentPickerItem>?
        get() = documentPickerItems
}
