/*
 * Renders one picked document type as a vertical block: a small space, a list of its picked files,
 * and a bottom row for adding more. The constructor stores the props, package and observer before
 * building the layout, because the adapter and the localized bottom row read them. The owner then
 * calls showDocument with the item, which fills the list and shows or hides the bottom row. Clicks
 * on a file row send the file and its index to clickObserver, while the bottom row sends only the
 * identifier. A null item or one with no files clears the section's views and returns false, so
 * the container drops it from its map.
 */
package com.lornedor.foundation.lowcode.view.documentpicker.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSLargeRowSeparateAction
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.setContentDescriptionFromResource
import com.lornedor.foundation.common.utils.setContentDescriptionFromText
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.DocumentPickerProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import unnamed.SBSDocument

/**
 * View that represents a separated section containing files.
 */
internal class SBSPickedDocumentSectionView : LinearLayout {
    /**
     * Properties object used to specify the aspect and behavior
     * of the section.
     */
    private lateinit var docsViewProps: DocumentPickerProps

    /**
     * The picked document item to display in the section.
     */
    private var documentItem: DocumentPickerItem? = null

    /**
     * The list rendering the picked documents.
     */
    private var documentList: RecyclerView? = null

    /**
     * The bottom label to display in the section.
     */
    private var bottomLabel: View? = null

    /**
     * The observable used to notify when a file adding action has been clicked.
     * The first String value represents the document identifier.
     * The SBSDocument represents the optional picked File.
     * The Int represents the position.
     */
    private var clickObserver: ((String, SBSDocument?, Int?) -> Unit)? = null

    /**
     * The package to use to localize the component.
     */
    private lateinit var packageName: LowCodeController.PACKAGE
    constructor(
        context: Context,
        attrs: AttributeSet?,
        props: DocumentPickerProps,
        packageName: LowCodeController.PACKAGE,
        clickObserver: (String, SBSDocument?, Int?) -> Unit,
        documentType: DocumentPickerItem?
    ) : super(context, attrs) {
        // These assignments must come before initLayout, since the lateinit props and packageName
        // are read while the child views are built.
        docsViewProps = props
        this.packageName = packageName
        clickObserver.let {
            this.clickObserver = it
        }
        // Kept so that clicks made before the first showDocument call still carry this item's
        // identifier.
        documentItem = documentType
        initLayout(context)
    }

    private fun initLayout(context: Context) {
        orientation = VERTICAL

        // Child order is fixed here: the spacer, then the file list, then the bottom row. Only the
        // bottom row's visibility changes later.
        addView(context.createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.SMALL))
        addView(getSelectedDocumentList())
        addView(getBottomLabel())
    }

    /**
     * A null maxDoc counts as 0, so the row is hidden for any count. For example, 2 files with a
     * maxDoc of 3 show the row, and 3 files with a maxDoc of 3 hide it. A null filesCount leaves
     * the visibility as it was.
     */
    private fun updateBottomLabelVisibility(filesCount: Int?, maxDoc: Int?) {
        val maxFiles = maxDoc ?: 0

        filesCount?.let {
            bottomLabel?.visibility = if (it < maxFiles) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun getBottomLabel(): View {
        val divider = SBSDivider(context, null).apply {
            setDividerHeight(context.resources.getDimensionPixelSize(R.dimen.c))
        }

        val dividerLabelText = LocalizationUtils.getLocalizedString(packageName, docsViewProps.uploadMoreDocumentTitle?: "")
        // The action row reads clickObserver and documentItem when it is clicked, not when it is
        // built. A click sends the current identifier, or an empty string if there is none, with
        // no document and no position.
        val dividerLabelAction = SBSLargeRowSeparateAction(context).apply {
            setText(dividerLabelText)
            setOnClickListener {
                this@SBSPickedDocumentSectionView.clickObserver?.invoke(documentItem?.documentIdentifier?: "", null, null)
            }
            this.setContentDescriptionFromText(dividerLabelText)
        }

        val bottomLabelLayout = LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams =
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(
                divider,
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            addView(
                dividerLabelAction,
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
        // This reference is what updateBottomLabelVisibility toggles. The layout is returned to
        // initLayout and also kept here.
        bottomLabel = bottomLabelLayout
        return bottomLabelLayout
    }

    private fun getSelectedDocumentList(): RecyclerView {
        val selectedDocumentList = RecyclerView(context)
        documentList = selectedDocumentList

        // The position indexes into documentItem.documents as they are at click time. That list is
        // the one given to the latest showDocument call, and its rows are built in the same order.
        val onItemClick: (String, Int) -> Unit = { docType: String, pos: Int ->
            this.clickObserver?.invoke(docType, documentItem?.documents?.get(pos), pos)
        }

        // The adapter starts with no rows and is filled only by showDocument. showDocument finds
        // it again through documentList.adapter.
        selectedDocumentList.adapter = MultiDocumentPickerAdapter(
            selectedDocumentList.context,
            docsViewProps,
            onItemClick,
            mutableListOf(),
            packageName
        )
        selectedDocumentList.layoutManager = LinearLayoutManager(selectedDocumentList.context)

        // Nested scrolling is off so that the list scrolls together with its parent instead of on
        // its own.
        selectedDocumentList.isNestedScrollingEnabled = false

        selectedDocumentList.layoutParams =
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )

        selectedDocumentList.addItemDecoration(
            MaterialDividerItemDecoration(
                selectedDocumentList.context,

                RecyclerView.VERTICAL
            ).apply {
                // Dividers are drawn between rows but not below the last one.
                this.isLastItemDecorated = false
            }
        )

        selectedDocumentList.setContentDescriptionFromResource(R.string.U)

        return selectedDocumentList
    }

    /**
     * Shows the [documentToDisplay] if not null and its documents are not empty, and returns true.
     * Removes the section and returns false otherwise.
     *
     * @param documentToDisplay The document to display.
     *
     * @return Boolean indicating whether the section should be displayed.
     */
    fun showDocument(documentToDisplay: DocumentPickerItem?): Boolean {
        // The item is stored even when it is null or has no files. Later clicks then use the new
        // state.
        documentItem = documentToDisplay

        documentToDisplay?.let { document ->
            if (document.documents?.isNotEmpty() == true) {
                val displayedDocuments = document.documents
                    ?.map {
                        // Each file becomes a row built from the item's own fields plus a true
                        // flag. The rows differ only by position, which matches the index used in
                        // onItemClick.
                        DocumentPickerListItem(
                            document.name,
                            document.subtitle,
                            document.value,
                            document.documentIdentifier,
                           true
                        )
                    }
                displayedDocuments?.let { displayDocs ->
                    (documentList?.adapter as? MultiDocumentPickerAdapter)?.refresh(
                        displayDocs
                    )

                    // document.position is passed as the maximum file count that
                    // updateBottomLabelVisibility compares against.
                    updateBottomLabelVisibility(displayDocs.size, document.position)
                }
                return true
            }
        }

        // This removes every child, including the list and the bottom row, and the section does
        // not rebuild them. The container reacts to the false result by removing this section from
        // its map.
        removeAllViews()
        return false
    }
}
