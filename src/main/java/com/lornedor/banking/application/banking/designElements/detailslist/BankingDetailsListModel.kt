/*
 * Builds a low-code details list view from a design element whose props JSON is parsed into
 * DetailsListProps, with data and click handlers taken from the screen's
 * BankingDetailsDataProvider. createView shows one of three layouts. A load error gives an error
 * panel. If no row resolves and an information text is set, it shows an information panel.
 * Otherwise it shows an optional title, then a panel holding the row list and an optional bottom
 * action. Rows come from the element's own mappings, or from an ApiMappingsDataProvider's mappings
 * when the element has none. The bottom action either calls the supplied handler or opens a share
 * chooser with text from buildShareText.
 */
package com.lornedor.banking.application.banking.designElements.detailslist

import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.Rows
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.controller.BankingDetailsDataProvider
import com.lornedor.banking.core.banking.attributesprovider.controller.ApiMappingsDataProvider
import com.lornedor.banking.core.banking.payees.entities.lowcode.DetailsListProps
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSLargeRowSeparateAction
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel

class BankingDetailsListModel(
    private val designElementDto: SBSDesignElementDTO, 
    private val context: Context, 
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Parsed once at construction; every builder below reads its title, panel texts, item
     * template, bottom label and share settings from this object.
     */
    private val detailsListProps = Gson().fromJson(designElementDto.props, DetailsListProps::class.java)
    /**
     * These five fields stay null unless the screen provider is a BankingDetailsDataProvider; each
     * listener is invoked with a safe call, so a missing one does nothing.
     */
    private var dataProvider: ObjectDataProvider? = null
    private var indexListener: ((Any?) -> Any?)? = null
    private var valueListener: ((Any?) -> Any?)? = null
    private var actionListener: (() -> Any?)? = null
    private var loadError: Exception? = null

    init {
        if (screenDataProvider is BankingDetailsDataProvider) {
            dataProvider = screenDataProvider.objectDataProvider
            valueListener = screenDataProvider.iconClicked
            actionListener = screenDataProvider.bottomLabelClicked
            // The exception reference is copied once here, so createView sees the error state as
            // it was when the model was built.
            loadError = screenDataProvider.detailListException
            indexListener = screenDataProvider.itemClicked
        }
    }

    override fun createView(): View {
        val parentLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
        }

        when {
            loadError != null -> addErrorPanel(parentLayout)
            designElementDto.mappings.isMappingsEmpty() && detailsListProps.normalPanelText.isNullOrEmpty().not() -> addInfoPanel(parentLayout)
            else -> addDetailsContent(parentLayout)
        }

        return parentLayout
    }

    private fun addDetailsContent(parentLayout: LinearLayout) {
        // Re-resolves all rows; when none pass buildRows, no title, list or panel is added.
        if (designElementDto.mappings.isMappingsEmpty().not()) {

            val titleLabel = detailsListProps.titleLabel
            // With explicit mappings the title comes only from titleLabel. Without them, the title
            // falls back to the API provider's data key, and is skipped when neither exists.
            if (hasMappings()) {
                if (titleLabel.isNullOrEmpty().not()) {
                    parentLayout.addView(
                        createTitleView(BankingLowcodeHelper.localizeText(titleLabel!!)),
                        MATCH_PARENT,
                        WRAP_CONTENT
                    )
                }
            } else {
                val title =
                    if (titleLabel.isNullOrEmpty()) ((dataProvider as? ApiMappingsDataProvider)?.getDataKey()) else BankingLowcodeHelper.localizeText(
                        titleLabel
                    )
                if (title != null) {
                    parentLayout.addView(createTitleView(title), MATCH_PARENT, WRAP_CONTENT)
                }

            }

            val contentLayoutWrapper = LinearLayout(context).apply {
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                orientation = LinearLayout.VERTICAL
            }
            contentLayoutWrapper.addView(createRecyclerView(), MATCH_PARENT, WRAP_CONTENT)

            // A blank label adds neither the divider nor the action row, so the list stands alone
            // in the panel.
            detailsListProps.bottomLabel?.let {
                if (it.isNullOrBlank().not()) {
                    contentLayoutWrapper.addView(SBSDivider(contentLayoutWrapper.context, null))
                    contentLayoutWrapper.addView(createShareAction(), MATCH_PARENT, WRAP_CONTENT)
                }
            }

            // The list and the optional action share one panel; the title sits above it, outside
            // the panel.
            val shadowPanel = context.createPanel(contentLayoutWrapper)

            parentLayout.addView(shadowPanel)
        }
    }

    /**
     * With no errorPanelText the error branch adds nothing, so the view is empty rather than
     * falling back to the list.
     */
    private fun addErrorPanel(parentLayout: LinearLayout) {
        val text = detailsListProps.errorPanelText
        if (text != null) {
            val errorPanel = SBSInformationPanel(context).apply {
                configure(
                    BankingLowcodeHelper.localizeText(text),
                    SBSInformationPanel.PanelType.ERROR
                )
                setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
            }

            parentLayout.addView(errorPanel)
        }
    }

    private fun addInfoPanel(parentLayout: LinearLayout) {
        val text = detailsListProps.normalPanelText
        if (text != null) {
            val errorPanel = SBSInformationPanel(context).apply {
                configure(
                    BankingLowcodeHelper.localizeText(text),
                    SBSInformationPanel.PanelType.INFORMATION
                )
                setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
            }
            parentLayout.addView(errorPanel)
        }
    }

    /**
     * Horizontal padding uses the list padding dimension and vertical padding the small spacing,
     * so the title lines up with the list rows. Colour, typography and alignment come from the
     * item template's title settings.
     */
    private fun createTitleView(titleValue: String?): View {
        return SBSTextView(context, null).apply {
            setPadding(
                resources.getDimension(com.lornedor.banking.R.dimen.banking_details_list_padding).toInt(),
                resources.getDimension(com.lornedor.banking.R.dimen.banking_small_spacing).toInt(),
                resources.getDimension(com.lornedor.banking.R.dimen.banking_details_list_padding).toInt(),
                resources.getDimension(com.lornedor.banking.R.dimen.banking_small_spacing).toInt()
            )
            text = titleValue

            // A content description is set only for a non-null title.
            titleValue?.let {
                UniqueLocatorUtils.setContentDescription(this, it)
            }

            setTextColor(
                SBSColorMapper.getColor(
                    detailsListProps.itemTemplate?.title?.color
                )
            )
            setStyle(
                detailsListProps.itemTemplate.title?.typography)
            setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(detailsListProps.itemTemplate.title?.alignment))
        }
    }

    private fun createRecyclerView(): RecyclerView {
        return RecyclerView(context).apply {
            // Rows are resolved once here; the adapter does not see later data changes. The two
            // lambdas read the listener fields at click time and pass the adapter's argument
            // through unchanged.
            adapter = BankingDetailsListAdapter(resolveRows(designElementDto.mappings),
                detailsListProps.itemTemplate,
                { valueListener?.invoke(it) },
                { indexListener?.invoke(it) })
            layoutManager = LinearLayoutManager(context)
            // The list sits inside a wrap-content panel and has nested scrolling turned off.
            isNestedScrollingEnabled = false
            layoutParams = LinearLayout.LayoutParams(
                MATCH_PARENT,
                MATCH_PARENT
            )
            UniqueLocatorUtils.setContentDescriptionFromResource(this,
                com.lornedor.banking.R.string.banking_details_list_locator
            )
        }
    }

    private fun createShareAction(): View {
        return SBSLargeRowSeparateAction(context, null).apply {
            detailsListProps.bottomLabel?.let {
                val text = BankingLowcodeHelper.localizeText(it)
                setText(text)
                UniqueLocatorUtils.setContentDescription(this, text)
            }

            setOnClickListener {
                // The elvis operator runs the share intent when no handler is set and also when
                // the handler returns null. A handler that returns any non-null value suppresses
                // sharing.
                actionListener?.invoke() ?: launchShareIntent()
            }
        }
    }

    private fun launchShareIntent() {
        Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, buildShareText())
            type = "text/plain"
            // The chooser is created with no title, and this intent is sent through it.
            val shareIntent = Intent.createChooser(this, null)
            context.startActivity(shareIntent)
        }
    }

    /**
     * Returns an empty string unless share.fields is non-empty. The fields are indexes into the
     * element's mappings in their original order, unfiltered, and the API fallback mappings are
     * never used. Each mapping gives a label from field 0 and a value from field 1. For example,
     * with header "H" and fields [2, 0], where mapping 2 gives ("IBAN", "X") and mapping 0 gives
     * ("Name", ""), the result is "HIBAN: X\n": the empty value is dropped and no newline follows
     * the header.
     */
    fun buildShareText(): String {
        var shareText = ""
        detailsListProps.share?.fields?.takeIf { it.isNotEmpty() }?.let {
            detailsListProps.share?.header?.let { header ->
                shareText = BankingLowcodeHelper.localizeText(header)
            }

            val dp = DataProvider(LowCodeController.PACKAGE.BANKING, dataProvider)
            val list:MutableList<Pair<String?, String?>> = mutableListOf()
            designElementDto.mappings?.forEach { mapping ->
                list.add(
                    Pair(
                        dp.resolveValue(mapping.fields?.getOrNull(0)),
                        dp.resolveValue(mapping.fields?.getOrNull(1))
                    )
                )
            }

            it.forEach { index ->
                list.getOrNull(index)?.let {
                    if(it.second.isNullOrEmpty().not()) {
                        shareText += "${it.first}: ${it.second}\n"
                    }
                }
            }
        }
        return shareText
    }

    /**
     * The mappings argument is used only when the element's own mappings are non-null; otherwise
     * rows come from the API provider whatever was passed. Row order follows mapping order, with
     * rejected rows dropped.
     */
    fun resolveRows(mappings: List<SBSMapping>?): List<Rows> {
        val list: MutableList<Rows> = mutableListOf()
        if (hasMappings()) {
            mappings?.forEach {
                val rows = buildRows(it)
                if (rows != null) {
                    list.add(rows)
                }

            }
        } else {
            (dataProvider as? ApiMappingsDataProvider)?.let {
                // Only SBSMapping entries from the provider are used; other element types are
                // ignored.
                it.getMappings().filterIsInstance<SBSMapping>().forEach { mapping ->
                    val rows = buildRows(mapping, it)
                    if (rows != null) {
                        list.add(rows)
                    }
                }
            }
        }

        return list
    }

    /**
     * Resolves up to four positional fields into row1 to row4.
     */
    private fun buildRows(mapping: SBSMapping, data: ApiMappingsDataProvider? = null) :Rows? {
        val rows = Rows()
        val dp = DataProvider(LowCodeController.PACKAGE.BANKING, dataProvider)
        rows.row1 = dp.resolveValue(mapping.fields?.getOrNull(0))
        rows.row2 = dp.resolveValue(mapping.fields?.getOrNull(1))
        rows.row3 = dp.resolveValue(mapping.fields?.getOrNull(2))
        rows.row4 = dp.resolveValue(mapping.fields?.getOrNull(3))

        // A row needs a non-empty row1. It also needs a non-empty row2 unless it came from an
        // enabled API provider. So ("Name", "") is dropped for explicit mappings, but kept from an
        // API provider where isEnabled() is true.
        if (rows.row1.isNullOrEmpty() || (rows.row2.isNullOrEmpty() && (data == null || !data.isEnabled()))) {
            return null
        }

        return rows
    }

    /**
     * Resolves every row just to test emptiness. On the content path, rows are resolved three
     * times: here, in addDetailsContent, and in createRecyclerView.
     */
    private fun List<SBSMapping>?.isMappingsEmpty(): Boolean {
        val rows = resolveRows(this)
        return rows.isEmpty()
    }

    /**
     * Only null counts as having no mappings; an empty non-null list skips the API fallback and
     * yields no rows.
     */
    private fun hasMappings() = designElementDto.mappings != null
}
