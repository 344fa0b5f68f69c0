/*
 * Shows a document-upload field: a list of picked files, an upload row that opens a
 * source-selection flyout, an optional preview hint, an optional hint line and an inline error
 * text. The constructor copies the props, package and mappings into fields, then builds the child
 * views in a fixed order. Picks go through a DocumentUploadFragment, and the accepted entities are
 * pushed into the adapter. updateVisibility then shows or hides the upload row and the preview
 * section by comparing the adapter's item count with maxFile. Tapping an item opens a preview for
 * images and PDFs, or a remove/replace/share flyout for CSV and TXT. The adapter is the one record
 * of the current selection, and the hint text and title are worked out again from it each time
 * visibility changes.
 */
package com.lornedor.foundation.lowcode.view.uploadfile

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.dpToPx
import com.lornedor.components.molecules.SBSRowDetail
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.clearImageCache
import com.lornedor.foundation.common.utils.deleteUri
import com.lornedor.foundation.common.utils.shareFile
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.props.SBSUploadDocumentProps
import com.lornedor.foundation.data.network.entity.lowcode.props.TextProps
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileFormat
import com.lornedor.foundation.lowcode.view.uploadfile.entities.FileType
import com.lornedor.foundation.lowcode.view.uploadfile.entities.SBSUploadDocumentAction
import com.lornedor.foundation.lowcode.view.uploadfile.entities.SelectDocumentConfig
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentEntity
import com.lornedor.foundation.lowcode.view.uploadfile.entities.UploadDocumentPickerError
import com.lornedor.foundation.lowcode.view.uploadfile.flyout.SBSMediaSelectionFlyout
import com.lornedor.foundation.lowcode.view.uploadfile.flyout.UploadDocumentFlyoutType
import com.lornedor.foundation.lowcode.view.uploadfile.helper.UploadDocumentResult
import com.lornedor.foundation.lowcode.view.uploadfile.ui.DocumentUploadFragment

import java.util.Locale

import kotlinx.coroutines.launch

/**
 * The constructor parameters are not properties, so init copies props, packageName and mapping
 * into the fields that the builder and handler methods read.
 */
class SBSUploadDocumentView(
    context: Context,
    attrs: AttributeSet?,
    props: SBSUploadDocumentProps,
    packageName: LowCodeController.PACKAGE,
    mapping: List<SBSMapping>?
) : LinearLayout(context, attrs) {
    /**
     * Built lazily on the first title lookup. It resolves the first mapping field into the upload
     * row title.
     */
    private val dataProvider by lazy { DataProvider(packageName) }
    /**
     * One drawable is shared and changed in place. showError gives it a 1dp error-colour stroke
     * and updateBackground gives it a zero-width stroke, so whichever of them runs last decides
     * the border. The corner radius is always 8dp.
     */
    private val uploadViewBackground: GradientDrawable by
    lazy {
        GradientDrawable().apply {
            cornerRadius = dpToPx(8, context).toFloat()
        }
    }

    /**
     * Assigned inside createRecyclerView during initialize. Any reader of itemCount, such as the
     * title or the hint text, throws if it runs before that assignment.
     */
    private lateinit var selectedDocumentAdapter: UploadDocumentPickerAdapter
    /**
     * Stays null when the template has no preview hint text, and then every visibility change
     * skips it.
     */
    private var filePreviewText: View? = null
    private var errorTextView: SBSTextView? = null
    private var filePreviewLayout: LinearLayout? = null
    private var uploadRow: SBSRowDetail? = null
    /**
     * Null when the template's hint text is empty, because no hint view is created then.
     */
    private var hintText: SBSTextView? = null
    /**
     * Only set when the context is an AppCompatActivity. While it is null, picking and previewing
     * do nothing at all.
     */
    private var uploadFragment: DocumentUploadFragment? = null

    private lateinit var docsViewProps: SBSUploadDocumentProps
    private lateinit var packageName: LowCodeController.PACKAGE
    /**
     * Searched by type ("upload_file" or "upload_more") to find the upload row title.
     */
    private var mappings: List<SBSMapping>? = null

    /**
     * Read-only view of the current selection, taken straight from the adapter on each access.
     */
    val selectedDocumentList: List<UploadDocumentEntity>?
        get() = selectedDocumentAdapter.getItems()

    /**
     * The fields declared above this block get their default values before it runs. The views that
     * initialize stores are therefore not reset afterwards, and docsViewProps is set before any
     * builder reads it.
     */
    init {
        docsViewProps = props
        this.packageName = packageName
        this.mappings = mapping
        initialize(context)
    }

    /**
     * Asks for confirmation in a RemoveFile flyout, launched on the activity's lifecycleScope.
     * Only the "remove_file_confirm" button removes the item. If the context is not a
     * FragmentActivity, no flyout is shown and nothing changes.
     */
    private fun handleRemoveFileAction(position: Int?) {
        (context as? FragmentActivity)?.lifecycleScope?.launch {
            SBSMediaSelectionFlyout.showFlyout(
                UploadDocumentFlyoutType.RemoveFile,
                context,
                (context as FragmentActivity).supportFragmentManager,
                { buttonIdentifier ->
                    if (buttonIdentifier == "remove_file_confirm") {
                        selectedDocumentAdapter.removeItem(position)
                        // Needed so that the upload row comes back once the count drops below
                        // maxFile, and so the hint and title match the new count.
                        updateVisibility()
                    }
                },
                ::handleProgressBar
            )
        }
    }

    /**
     * Replacing works in two steps. First the media-selection flyout picks a source, then the
     * picker is limited to one file. On an Error result nothing changes. On PartialSuccess a size
     * error is shown as a toast, and the first entity that was accepted still replaces the item at
     * the given position.
     */
    private fun handleReplaceFileAction(
        position: Int?,
        entity: UploadDocumentEntity?
    ) {
        launchFilePickerFlyout(UploadDocumentFlyoutType.MediaSelection) { action ->
            launchFilePicker(
                action,
                SelectDocumentConfig(
                    docsViewProps.maxFileSize,
                    docsViewProps.supportedFiles,
                    1,
                    docsViewProps.defaultInvalidErrorText
                )
            ) { result ->
                val pickedEntity = when (result) {
                    is UploadDocumentResult.Error -> null
                    is UploadDocumentResult.PartialSuccess -> {
                        // Only a size error is reported here. Any other partial error passes
                        // through quietly with whatever entities were accepted.
                        if (result.error == UploadDocumentPickerError.FILE_SIZE_EXCEED) {
                            showToast(
                                LocalizationUtils.getLocalizedString(
                                    packageName,
                                    docsViewProps.defaultInvalidErrorText,
                                    docsViewProps.maxFileSize.toString()
                                )
                            )
                        }

                        result.uploadedDocument
                    }

                    is UploadDocumentResult.Success -> {
                        result.uploadedDocument
                    }
                }?.firstOrNull()

                // Without both a new entity and a position, the old item and its file are left as
                // they were.
                if (pickedEntity != null && position != null) {
                    // The replaced file is no longer needed
                    if (entity?.fileType is FileType.UriType) {
                        // The old content is deleted before the swap, and only when it is backed
                        // by a URI.
                        entity.fileType.uri?.let { it.deleteUri(context) }
                    }

                    selectedDocumentAdapter.replaceItem(
                        pickedEntity,
                        position
                    )
                }
            }
        }
    }

    /**
     * Sharing happens only for URI-backed entities with a non-null URI. A missing name is passed
     * as an empty string, and the MIME type comes from the entity's fileFormat.
     */
    private fun handleShareFileAction(uploadDocumentEntity: UploadDocumentEntity?) {
        if (uploadDocumentEntity?.fileType is FileType.UriType) {
            uploadDocumentEntity.fileType.uri?.let { uri ->
                uploadDocumentEntity.let {
                    shareFile(
                        context,
                        uri,
                        it.name ?: "",
                        it.fileFormat.mimeType
                    )
                }
            }
        }
    }

    /**
     * Order matters here. createRecyclerView must run before createUploadRow and createHintView,
     * because both read selectedDocumentAdapter.itemCount through the title and hint getters.
     */
    private fun initialize(context: Context) {
        (context as? AppCompatActivity)?.let {
            uploadFragment = DocumentUploadFragment.newInstance(it)
        }
        (context as? LifecycleOwner)?.lifecycle?.addObserver(
            object :
                DefaultLifecycleObserver {
                // Clears the image cache when the host lifecycle is destroyed. The observer is
                // added once for each view instance.
                override fun onDestroy(owner: LifecycleOwner) {
                    context.clearImageCache()
                }
            }
        )

        orientation = VERTICAL
        // The list panel has all its margins zeroed so the items line up with the view's edges.
        val recyclerViewPanel =
            createPanel(context, createRecyclerView()).apply {
                (layoutParams as? MarginLayoutParams)?.setMargins(0, 0, 0, 0)
            }
        addView(recyclerViewPanel)
        // The preview hint sits between a small space and the largest space. The whole block
        // starts hidden because the list is empty at first.
        createPreviewView()?.let { previewView ->
            filePreviewLayout =
                LinearLayout(context).apply {
                    orientation = VERTICAL
                    addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.SMALL))
                    addView(previewView)
                    addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.BIGGEST))
                }
            addView(filePreviewLayout)
            filePreviewLayout?.isVisible = false
        }
        // Keeps the top and bottom margins that createPanel gives, but zeroes the left and right
        // ones.
        val uploadDocumentsPanel =
            createPanel(context, createUploadRow()).apply {
                (layoutParams as? MarginLayoutParams)?.setMargins(
                    0,
                    (layoutParams as? MarginLayoutParams)?.topMargin ?: 0,
                    0,
                    (layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
                )
            }
        addView(uploadDocumentsPanel)
        // The hint is added only when it exists. The error view is always added, but it starts
        // GONE.
        createHintView()?.let { addView(it) }
        addView(createErrorView())
    }

    /**
     * When uploadFragment is null, the callback never fires, so the caller sees no result.
     */
    private fun launchFilePicker(
        action: SBSUploadDocumentAction,
        selectDocumentConfig: SelectDocumentConfig,
        onDocumentPicked: (UploadDocumentResult) -> Unit
    ) {
        uploadFragment?.selectDocument(action, selectDocumentConfig) { result ->
            onDocumentPicked(result)
        }
    }

    /**
     * A button identifier that SBSUploadDocumentAction.fromAction cannot map is ignored. For a
     * known action, updateBackground clears any earlier error state before the action runs.
     */
    private fun launchFilePickerFlyout(
        type: UploadDocumentFlyoutType,
        handleFlyoutAction: (SBSUploadDocumentAction) -> Unit
    ) {
        (context as? FragmentActivity)?.lifecycleScope?.launch {
            SBSMediaSelectionFlyout.showFlyout(
                type,
                context,
                (context as FragmentActivity).supportFragmentManager,
                { buttonIdentifier ->
                    SBSUploadDocumentAction.fromAction(buttonIdentifier)?.let { action ->
                        updateBackground()
                        handleFlyoutAction(action)
                    }
                },
                ::handleProgressBar
            )
        }
    }

    /**
     * Images and PDFs open a preview with two callbacks, one for replace and one for remove. CSV
     * and TXT open the remove/replace/share flyout. Any other format does nothing when tapped.
     */
    private fun onDocumentItemClick(position: Int, uploadDocumentEntity: UploadDocumentEntity) {
        when (uploadDocumentEntity.fileFormat) {
            FileFormat.PNG, FileFormat.JPG, FileFormat.JPEG,
            FileFormat.PDF -> {
                uploadFragment?.openPreview(
                    packageName,
                    uploadDocumentEntity,
                    SelectDocumentConfig(
                        docsViewProps.maxFileSize,
                        docsViewProps.supportedFiles,
                        1,
                        docsViewProps.defaultInvalidErrorText
                    ),
                    {
                        // A null or empty list means nothing was picked in the preview. -1 is
                        // RecyclerView's value for "no position", so the item is left alone in
                        // either case.
                        if (!it.isNullOrEmpty() && position != -1) {
                            if (uploadDocumentEntity.fileType is FileType.UriType) {
                                uploadDocumentEntity.fileType.uri?.let { uri -> uri.deleteUri(context) }
                            }

                            // Only the first returned entity is used, because the preview's config
                            // allows one file.
                            it.firstOrNull()
                                ?.let { replacement -> selectedDocumentAdapter.replaceItem(replacement, position) }
                        }
                    },
                    {
                        // The preview's remove path deletes the file behind a URI-backed item
                        // before dropping it from the list.
                        if (uploadDocumentEntity.fileType is FileType.UriType) {
                            uploadDocumentEntity.fileType.uri?.let { uri -> uri.deleteUri(context) }
                        }

                        selectedDocumentAdapter.removeItem(position)
                        updateVisibility()
                    }
                )
            }

            // Passing the entity and position lets handleAction route remove, replace and share to
            // this item.
            FileFormat.CSV, FileFormat.TXT -> {
                showFilePickerFlyout(UploadDocumentFlyoutType.RemoveReplaceShare, uploadDocumentEntity, position)
            }

            else -> {}
        }
    }

    /**
     * The title uses the "upload_more" mapping once any item exists, and "upload_file" otherwise.
     * It takes the first field of the first matching mapping and resolves it. With no match the
     * title is "". For an optional field, the localized "optional" is added in parentheses, giving
     * for example "Add files (optional)".
     */
    private val uploadFileSectionTitle: String
        get() {
            val uploadFileId = if (selectedDocumentAdapter.itemCount > 0) "upload_more" else "upload_file"
            return (
                mappings?.filter { it.type == uploadFileId }?.firstOrNull()?.fields?.firstOrNull()
                    ?.let { dataProvider.resolveValue(it) }
                    ?: ""
                )
                .let { if (docsViewProps.optional) "$it (${localize("optional")})" else it }
        }

    /**
     * Example with maxFile 3: 0 items shows the row and hides the preview, 1 or 2 items show both,
     * and 3 or more hide the row. The first branch wins for an empty list even if maxFile is 0.
     */
    private fun updateVisibility() {
        when {
            selectedDocumentAdapter.itemCount == 0 -> applyVisibility(uploadViewVisability = View.VISIBLE, filePreviewVisability = View.GONE)
            selectedDocumentAdapter.itemCount >= docsViewProps.maxFile -> applyVisibility(uploadViewVisability = View.GONE, filePreviewVisability = View.VISIBLE)
            else -> applyVisibility(uploadViewVisability = View.VISIBLE, filePreviewVisability = View.VISIBLE)
        }
    }

    /**
     * hintText is assigned twice, and the second assignment wins. The hint is hidden while the
     * error text is visible, and otherwise follows the upload row.
     */
    private fun applyVisibility(uploadViewVisability: Int, filePreviewVisability: Int) {
        uploadRow?.visibility = uploadViewVisability
        hintText?.visibility = filePreviewVisability
        filePreviewLayout?.visibility = filePreviewVisability
        hintText?.visibility = if (errorTextView?.visibility == View.VISIBLE) View.GONE else uploadViewVisability
        filePreviewText?.visibility = filePreviewVisability
        // The hint and the title both depend on the item count, so they are worked out again on
        // every visibility change.
        hintText?.text = uploadFileHintText
        uploadRow?.applyRowText(TextProps(uploadFileSectionTitle, docsViewProps.uploadFileItemTemplate?.uploadFileTitle?.color, docsViewProps.uploadFileItemTemplate?.uploadFileTitle?.typography), SBSRowDetail.Accessory.START_TOP_TEXT)
    }

    /**
     * Runs before each flyout action. It hides the error, shows the hint only while the upload row
     * is visible, and sets the stroke to zero width when a disabled colour is configured.
     */
    private fun updateBackground() {
        errorTextView?.visibility = View.GONE
        hintText?.visibility = if (uploadRow?.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        uploadRow?.background = uploadViewBackground.apply {
            ThemeConfig.disabledColor?.let { setStroke(0, it) }
        }
    }

    /**
     * For a size error, a toast is shown only if some files were still accepted (size > 0). The
     * inline error with maxFileSize is shown in every size-error case. Errors other than limit and
     * size are ignored here.
     */
    private fun handlePickerError(error: UploadDocumentPickerError, size: Int) {
        when (error) {
            UploadDocumentPickerError.FILE_LIMIT_EXCEED -> {
                showFileLimitError(size)
            }

            UploadDocumentPickerError.FILE_SIZE_EXCEED -> {
                if (size > 0) {
                    showFileSizeError(size)
                }
                showError(localize(docsViewProps.defaultInvalidErrorText, docsViewProps.maxFileSize.toString()))
            }

            else -> {}
        }
    }

    /**
     * Example with maxFile 5: two accepted files use the plural key with "2" and "5". With one
     * accepted file, the key depends on whether maxFile is 1. The "is_one" variant is used only
     * when the limit itself is one.
     */
    private fun showFileLimitError(size: Int) {
        val message = when {
            size > 1 ->
                LocalizationUtils.getLocalizedString(
                    packageName,
                    "files_added_when_some_are_not_added_due_to_max_allowed_file_limit",
                    size.toString(),
                    docsViewProps.maxFile.toString()
                )

            docsViewProps.maxFile == 1 ->
                LocalizationUtils.getLocalizedString(
                    packageName,
                    "file_added_when_some_are_not_added_due_to_max_allowed_file_limit_is_one",
                    docsViewProps.maxFile.toString()
                )

            else ->
                LocalizationUtils.getLocalizedString(
                    packageName,
                    "file_added_when_some_are_not_added_due_to_max_allowed_file_limit",
                    docsViewProps.maxFile.toString()
                )
        }
        showToast(message)
    }

    /**
     * With more than one accepted file, the plural key gets the count and maxFileSize. Otherwise
     * the singular key gets only maxFileSize.
     */
    private fun showFileSizeError(size: Int) {
        val message = if (size > 1) {
            LocalizationUtils.getLocalizedString(
                packageName,
                "files_added_when_some_are_not_added_due_to_size_limit",
                size.toString(),
                docsViewProps.maxFileSize.toString()
            )
        } else {
            LocalizationUtils.getLocalizedString(
                packageName,
                "file_added_when_some_are_not_added_due_to_size_limit",
                docsViewProps.maxFileSize.toString()
            )
        }
        showToast(message)
    }

    /**
     * A list of one file, or of none, uses the singular "file_added" message. Larger lists pass
     * their size to "files_added".
     */
    private fun showAddedFilesMessage(uploadedDocument: List<UploadDocumentEntity>) {
        showToast(
            if (uploadedDocument.size > 1) {
                localize("files_added", uploadedDocument.size.toString())
            } else {
                localize("file_added")
            }
        )
    }

    /**
     * Public, so outside code can flag the field. The 1dp stroke in the template's error colour is
     * applied even when errorTextView is null.
     */
    fun showError(errorText: String) {
        errorTextView?.apply {
            visibility = View.VISIBLE
            text = errorText
            hintText?.visibility = View.GONE
        }
        uploadRow?.background = uploadViewBackground.apply {
            val borderWidth = dpToPx(1, context)
            val colorError = docsViewProps.uploadFileItemTemplate?.error?.color
            setStroke(borderWidth, SBSColorMapper.getColor(colorError))
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * All of this view's string lookups go through the package given at construction.
     */
    private fun localize(key: String, vararg args: Any?) = LocalizationUtils.getLocalizedString(packageName, key, *args)

    /**
     * remaining = maxFile - itemCount. For example, maxFile 5 with 2 items gives the localized
     * "upto" followed by " 3", and plural type names. With 1 remaining there is no prefix and the
     * names are singular. The template key is given the remaining count, the type list and
     * maxFileSize.
     */
    private val uploadFileHintText: String
        get() {
            val remainingItem = docsViewProps.maxFile - selectedDocumentAdapter.itemCount
            val upto = if (remainingItem > 1) {
                localize("upto") + " "
            } else {
                ""
            }
            return LocalizationUtils.getLocalizedString(
                packageName,
                docsViewProps.uploadFileItemTemplate?.uploadFileHintText ?: "",
                "$upto$remainingItem",
                formatHintList(docsViewProps.supportedFiles, remainingItem > 1),
                "${docsViewProps.maxFileSize}"
            )
        }

    /**
     * Example: ["pdf", "jpg"] with plural gives "PDFs", then the localized "or", then "JPGs". A
     * single entry is returned exactly as given, with no uppercase and no plural, and an empty
     * list gives "".
     */
    private fun formatHintList(strings: List<String>, remainCountGreaterThanOne: Boolean): String {
        val plural = if (remainCountGreaterThanOne) "s" else ""
        return when {
            strings.isEmpty() -> ""
            strings.size == 1 -> strings.first()
            else -> {
                val commaSeparated = strings.dropLast(1).joinToString(", ") { "${it.uppercase(Locale.ROOT)}$plural" }
                val lastItem = localize("or")
                // takeLast(1) on a list of at least two entries always has an element, so the safe
                // call never yields "null" here.
                val lastItemWithPlural = "${strings.takeLast(1).firstOrNull()?.uppercase(Locale.ROOT)}$plural"
                "$commaSeparated $lastItem $lastItemWithPlural"
            }
        }
    }

    /**
     * Created only when the template has hint text, and stored so that later visibility changes
     * can update its text.
     */
    private fun createHintView(): View? {
        return if (docsViewProps.uploadFileItemTemplate?.uploadFileHintText.isNullOrEmpty()) {
            null
        } else {
            SBSTextView(context, null).apply {
                text = uploadFileHintText
                setStyle(docsViewProps.uploadFileItemTemplate?.uploadFileHint?.typography)
                setSBSTextColor(SBSColorMapper.getColor(docsViewProps.uploadFileItemTemplate?.uploadFileHint?.color))
            }.also {
                hintText = it
            }
        }
    }

    /**
     * Styled from the template's error entry and hidden until showError makes it visible.
     */
    private fun createErrorView() =
        SBSTextView(context, null).apply {
            setSBSTextColor(SBSColorMapper.getColor(docsViewProps.uploadFileItemTemplate?.error?.color))
            setStyle(docsViewProps.uploadFileItemTemplate?.error?.typography)
            visibility = View.GONE
        }.also {
            errorTextView = it
        }

    /**
     * The preview hint text is localized once here. Unlike the upload hint, it does not change
     * with the item count.
     */
    private fun createPreviewView(): View? {
        return if (docsViewProps.filePreviewItemTemplate?.filePreviewHintText.isNullOrEmpty()) {
            null
        } else {
            SBSTextView(context, null).apply {
                text = LocalizationUtils.getLocalizedString(packageName, docsViewProps.filePreviewItemTemplate?.filePreviewHintText ?: "")
                setStyle(docsViewProps.filePreviewItemTemplate?.filePreviewHint?.typography)
                setSBSTextColor(SBSColorMapper.getColor(docsViewProps.filePreviewItemTemplate?.filePreviewHint?.color))
                visibility = View.GONE
            }.also {
                filePreviewText = it
            }
        }
    }

    /**
     * The adapter starts with no items. Taps with a null position or entity are dropped before
     * onDocumentItemClick. Nested scrolling is turned off so an enclosing container handles the
     * scrolling.
     */
    private fun createRecyclerView() =
        RecyclerView(context).apply {
            adapter =
                UploadDocumentPickerAdapter(
                    props = docsViewProps,
                    documentItemClickObserver = { position, entity ->
                        if (position != null && entity != null) onDocumentItemClick(position, entity)
                    },
                    itemsList = null
                ).also {
                    // This is where the lateinit adapter is first assigned. Everything that reads
                    // itemCount depends on this line having run.
                    selectedDocumentAdapter = it
                }
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }.also { UniqueLocatorUtils.setContentDescriptionFromResource(it, R.string.U) }

    /**
     * The default style is applied only when the template's inset flag is true. Tapping the row
     * opens the media-selection flyout with no entity or position. The end image is tinted with
     * the disabled theme colour.
     */
    private fun createUploadRow() =
        SBSRowDetail(context, null)
            .apply {
                if (docsViewProps.uploadFileItemTemplate?.inset == true) {
                    applyDefaultStyle()
                }
                applyRowText(
                    TextProps(
                        text = uploadFileSectionTitle,
                        color = docsViewProps.uploadFileItemTemplate?.uploadFileTitle?.color,
                        typography = docsViewProps.uploadFileItemTemplate?.uploadFileTitle?.typography
                    ),
                    SBSRowDetail.Accessory.START_TOP_TEXT
                )
                setOnClickListener {
                    showFilePickerFlyout(UploadDocumentFlyoutType.MediaSelection)
                }
                applyRowIcon(
                    docsViewProps.uploadFileItemTemplate?.uploadFileEndImage ?: "",
                    SBSRowDetail.Accessory.END_IMAGE,
                    ThemeConfig.disabledColor
                )
            }.also {
                uploadRow = it
            }

    /**
     * Remove, replace and share go to their own handlers. Any other action is treated as a pick
     * source, and its file limit is whatever room is left: maxFile 5 with 2 items lets up to 3
     * files be picked.
     */
    private fun handleAction(
        action: SBSUploadDocumentAction,
        uploadDocumentEntity: UploadDocumentEntity?,
        position: Int?
    ) {
        when (action) {
            SBSUploadDocumentAction.REMOVE_FILE -> {
                handleRemoveFileAction(position)
            }

            SBSUploadDocumentAction.REPLACE_FILE -> {
                handleReplaceFileAction(position, uploadDocumentEntity)
            }

            SBSUploadDocumentAction.SHARE_FILE -> {
                handleShareFileAction(uploadDocumentEntity)
            }

            else -> {
                launchFilePicker(
                    action,
                    SelectDocumentConfig(
                        docsViewProps.maxFileSize,
                        docsViewProps.supportedFiles,
                        docsViewProps.maxFile - selectedDocumentAdapter.itemCount,
                        docsViewProps.defaultInvalidErrorText
                    )
                ) { result ->
                    when (result) {
                        is UploadDocumentResult.Error -> null
                        is UploadDocumentResult.PartialSuccess -> {
                            handlePickerError(result.error, result.uploadedDocument.size)
                            result.uploadedDocument
                        }

                        is UploadDocumentResult.Success -> {
                            showAddedFilesMessage(result.uploadedDocument)
                            result.uploadedDocument
                        }
                    }?.let {
                        // An empty result leaves the adapter and the visibility as they are.
                        if (it.isNotEmpty()) {
                            selectedDocumentAdapter.refreshItems(it)
                            updateVisibility()
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers blurring the first MainFragment in the activity. Otherwise it toggles the activity's
     * loading indicator. It does nothing when the context is not a MainActivity.
     */
    private fun handleProgressBar(show: Boolean) {
        val mainFragment = (context as? MainActivity)?.supportFragmentManager?.fragments?.find { it is MainFragment } as? MainFragment
        if (mainFragment != null) {
            mainFragment.setBlurEnabled(show)
        } else {
            (context as? MainActivity)?.setLoadingVisible(show)
        }
    }

    /**
     * The defaults of null serve the upload row, where there is no item to act on.
     */
    private fun showFilePickerFlyout(type: UploadDocumentFlyoutType, uploadDocumentEntity: UploadDocumentEntity? = null, position: Int? = null) {
        launchFilePickerFlyout(type) { action -> handleAction(action, uploadDocumentEntity, position) }
    }

    /**
     * The text is localized, and the localized text is used both for display and as the
     * accessory's text identifier.
     */
    private fun SBSRowDetail.applyRowText(
        textProps: TextProps,
        accessory: SBSRowDetail.Accessory
    ) {
        setTextViewAttributes(
            accessory,
            SBSRowDetail.TextViewAttributes(
                LocalizationUtils.getLocalizedString(packageName, textProps.text),
                SBSColorMapper.getColor(textProps.color),
                textProps.typography
            )
        )
        setAccessoryText(accessory)
        setAccessoryTextIdentifier(accessory, LocalizationUtils.getLocalizedString(packageName, textProps.text))
    }

    /**
     * The image is set and tinted only when the key resolves to a drawable. The identifier is set
     * to the key either way, even when the key is empty.
     */
    private fun SBSRowDetail.applyRowIcon(
        imageKey: String,
        accessory: SBSRowDetail.Accessory,
        iconColor: Int? = null
    ) {
        val drawable = IconUtils.getIconDrawable(context, imageKey)
        if (drawable != null) {
            setAccessoryImage(accessory, drawable)
            if (iconColor != null) setAccessoryImageTint(accessory, iconColor)
        }
        setAccessoryImageIdentifier(accessory, imageKey)
    }

    companion object
}
