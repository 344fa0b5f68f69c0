/*
 * Builds the recent-payees section of a low-code screen as a vertical Android layout. Props are
 * parsed from the DTO's JSON with Gson when the object is constructed. The init block then takes
 * the payee list and the tap callback from the screen's data provider. buildView adds a title, a
 * small space, a divider and a RecyclerView, but only when payees exist. The RecyclerView's
 * adapter gets the full payee list plus the display strings from recentPayeeValues, which caps how
 * many payees are used and resolves each one through the DTO's mappings.
 */
package com.lornedor.banking.application.banking.payees.view.list

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions
import com.lornedor.banking.core.banking.payees.controller.PayeeDetailsDataProvider
import com.lornedor.banking.core.banking.payees.controller.PayeeListDataProvider
import com.lornedor.banking.core.banking.payees.entities.lowcode.PayeeListProps
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSDivider
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace

class RecentPayeeListModel(
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {
    /**
     * Assigned only by buildView, so reading it before buildView has run throws because the
     * property is lateinit.
     */
    lateinit var recentPayeeListLayout: LinearLayout
    private var titleView: SBSTextView? = null
    private var recyclerView: RecyclerView? = null
    private var divider: SBSDivider? = null
    /**
     * Parsed once at construction. Props supply the title text, the item template passed to the
     * adapter and the optional cap on listed payees.
     */
    private var props: PayeeListProps = Gson().fromJson(dto.props, PayeeListProps::class.java)
    private lateinit var recentPayeeList: List<Beneficiary>
    private lateinit var listener: (Beneficiary) -> Unit
    /**
     * In this class it is only read for disabledColor, which tints the divider.
     */
    private var component: SBSComponent = SBSComponentImp(context.resources, context, true)

    init {
        // Only a PayeeListDataProvider assigns the two lateinit fields. buildView and
        // recentPayeeValues read both, so they need that provider type with non-null payees.
        when (data) {
            is PayeeListDataProvider -> {
                data.payees?.let { recentPayeeList = it }
                listener = data.payeeAction
            }
        }
    }

    private fun buildDivider(): SBSDivider {
        val divider = SBSDivider(context, null)
        divider.setDividerColor(component.disabledColor)
        this.divider = divider
        return divider
    }

    private fun buildRecyclerView(): RecyclerView {
        val recyclerView = RecyclerView(context)
        // The adapter gets every payee but only the capped value list. Because its row count comes
        // from the values, payees past the cap get no row, and value i labels payee i.
        recyclerView.adapter =
            RecentPayeesListAdapter(
                recyclerView.context,
                recentPayeeList,
                recentPayeeValues(),
                props.itemTemplate,
                listener
            )
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Disabling nested scrolling lets the list scroll with its scrolling parent instead of on
        // its own.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        this.recyclerView = recyclerView
        // Gives the list a content description from a string resource so it can be located in the
        // view tree.
        UniqueLocatorUtils.setContentDescriptionFromResource(recyclerView, R.string.banking_recent_payees_locator)
        return recyclerView
    }

    private fun buildTitle(): SBSTextView {
        val title = SBSTextView(context, null)
        // Text is set only when props carry a title, and it is localized first. Color, typography
        // and alignment are applied only when the template defines a title style.
        props.recentPayeeListTitle?.let { title.text = BankingLowcodeHelper.localizeText(it) }
        props.itemTemplate.recentPayeeListTitle?.let { item ->
            title.setSBSTextColor(SBSColorMapper.getColor(item.color))
            title.setStyle(item.typography)
            title.setTextAlignment(SBSTextView.SBSTextViewAlignment.fromLabel(item.alignment))
        }
        titleView = title
        return title
    }

    fun buildView(): View {
        val layout = LinearLayout(context)
        layout.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        layout.orientation = LinearLayout.VERTICAL
        // With no payees the method returns an empty vertical layout, and none of the child
        // builders run.
        if (recentPayeeList.isNotEmpty()) {
            layout.addView(buildTitle())
            layout.addView(createSpace(layout.context, SBSFoundationViewModelFactory.SBSSpaceSize.TINY))
            layout.addView(buildDivider())
            layout.addView(buildRecyclerView())
        }
        recentPayeeListLayout = layout
        return recentPayeeListLayout
    }

    // Resolves the display value of each payee (at most the configured maximum, 3 by default)
    // from the mapping that matches the payee's contact type.
    fun recentPayeeValues(): List<String> {
        val recentPayeeValues = mutableListOf<String>()
        // Example: with 5 payees and no configured maximum, maxElements is 3, so subList(0, 3)
        // keeps the first three and three values are returned.
        val maxElements = props.recentPayeeListMaxElements ?: 3
        val recentPayeeListTruncated = if (recentPayeeList.size > maxElements) {
            recentPayeeList.subList(0, maxElements)
        } else {
            recentPayeeList
        }
        for (beneficiary in recentPayeeListTruncated) {
            // The adapter pairs value i with payee i, so exactly one mapping should match each
            // contact type. No match adds an empty value, and two matches add two.
            val valueCountBefore = recentPayeeValues.size
            // When mappings is null no value is added, so the empty-string placeholder below keeps
            // the count aligned.
            dto.mappings?.forEach { mapping ->
                when {
                    // The match key is the payee's contact type appended to the
                    // "recent_payee_list_" prefix.
                    mapping.type == "recent_payee_list_${with(BeneficiaryExtensions) { beneficiary.contactType }}" -> {
                        val value =
                            DataProvider(LowCodeController.PACKAGE.BANKING, PayeeDetailsDataProvider(beneficiary))
                        // Resolves the mapping's first field against this payee's details. If
                        // fields is null or empty, getOrNull passes null to resolveValue.
                        recentPayeeValues.add(value.resolveValue(mapping.fields?.getOrNull(0)))
                    }
                }
            }
            if (recentPayeeValues.size == valueCountBefore) {
                recentPayeeValues.add("")
            }
        }
        return recentPayeeValues
    }

    companion object {}
}
