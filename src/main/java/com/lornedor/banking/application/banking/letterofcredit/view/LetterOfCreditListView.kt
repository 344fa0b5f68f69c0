/*
 * Renders a vertical list of letters of credit, but only when the signed-in user's auth scopes
 * include a given read-only scope; otherwise the view stays empty and loads nothing. Once attached
 * to a window, it asks the injected view model to load data and observes its live data. A
 * non-empty result adds an optional title label, then a large-row list. Tapping a row matches it
 * back to a response by partner identifier and opens the statement activity with that item's
 * identifiers.
 */
package com.lornedor.banking.application.banking.letterofcredit.view

import android.annotation.SuppressLint
import android.content.Context
import com.lornedor.foundation.data.network.entity.Resource
import androidx.lifecycle.MutableLiveData
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.gson.Gson
import com.lornedor.banking.application.banking.letterofcredit.view.statement.LetterOfCreditStatementActivity
import com.lornedor.banking.application.banking.letterofcredit.viewmodel.LetterOfCreditViewModel
import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditResponse
import com.lornedor.banking.core.banking.letterofcredit.controller.LetterOfCreditListDataProvider
import com.lornedor.banking.core.banking.letterofcredit.entities.lowcode.LetterOfCreditListProps
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.LinearLayoutWidget
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.label.LabelModel
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItemData
import com.lornedor.foundation.lowcode.view.rowlarge.SBSRowLargeListModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The constructor takes design-element arguments instead of the standard view-attribute
 * signatures, which the lint check for view constructors would otherwise flag.
 */
@SuppressLint("ViewConstructor")
internal class LetterOfCreditListView(private val packageType: LowCodeController.PACKAGE,
                                      private val dto: SBSDesignElementDTO,
                                      private val screenDataProvider: ViewModelFactory.ScreenDataProvider,
                                      context: Context,
) : LinearLayoutWidget(context), KoinComponent {

    /**
     * Resolved from Koin on first access, which happens in reloadData.
     */
    private val viewModel by inject<LetterOfCreditViewModel>()

    /**
     * Parsed once at construction; only titleLabel is read later, when items are shown.
     */
    private val props: LetterOfCreditListProps = Gson().fromJson(dto.props, LetterOfCreditListProps::class.java)

    /**
     * A null scope set counts as disabled, so the init block skips all setup and loading.
     */
    private val isUserManagementScopeEnabled by lazy {
        SBSFoundation.auth.scopes?.contains("dbs.banking.authorizations.readonly")
                ?: false
    }

    init {
        if (isUserManagementScopeEnabled) {
            orientation = VERTICAL
            tag = 1
            // Trigger reloading of data in case needed
            if (ViewCompat.isAttachedToWindow(this)) {
                this.reloadData()
            } else {
                this.addOnAttachStateChangeListener(object: OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        // The listener removes itself before loading, so a later detach and
                        // reattach does not start a second load.
                        this@LetterOfCreditListView.removeOnAttachStateChangeListener(this)
                        reloadData()
                    }

                    override fun onViewDetachedFromWindow(p0: View) {}
                })
            }
        }
    }

    /**
     * A null currency yields a null icon without calling IconUtils.
     */
    private fun fetchCurrencyIcon(currency: String?): Drawable? {
        return currency?.let { IconUtils.getCurrencyIcon(context, it) }
    }

    /**
     * Children are cleared before loading so that a repeated load does not stack a second title
     * and list. Observing through the found owner ties the callbacks to that owner's lifecycle.
     */
    private fun reloadData() {
        findViewTreeLifecycleOwner()?.run {
            removeAllViews()
            viewModel.loadLetterOfCredit(this)
            observeViewModelEvents(this)
        }
    }

    /**
     * The click callback captures the same locItems list, so openStatement searches exactly the
     * items this list rendered.
     */
    private fun addLargeListView(locItems: List<LetterOfCreditResponse>) {
        val dataProvider = LetterOfCreditListDataProvider(locListItems = locItems,
                fetchCurrencyIcon = ::fetchCurrencyIcon,
                buttonClicked = { openStatement(it, locItems) }
        )
        val largeListModel = SBSRowLargeListModel(
                packageName = LowCodeController.PACKAGE.BANKING,
                dto = dto,
                context = context,
                data = dataProvider)

        addViewWithMargin(largeListModel.createView(), applyHorizontalMargin = true)
    }

    /**
     * The label props are wrapped in a LABEL design-element DTO so that LabelModel can render them
     * like a configured element. A space view follows to separate the title from the list.
     */
    private fun addLabelView(labelProps: LabelProps) {
        val labelDto = SBSDesignElementDTO(
                DesignElementType.LABEL.typeName,
                "",
                null,
                Gson().toJsonTree(labelProps),
                null
        )
        val labelView = LabelModel(packageType, labelDto, context, screenDataProvider)

        addViewWithMargin(labelView.createView(), applyHorizontalMargin = true)
        addView(createSpace(context))
    }

    /**
     * The cast assumes the view model exposes mutable live data of this resource type. Only the
     * loaded state is handled, and null loaded data is ignored.
     */
    private fun observeViewModelEvents(lifecycleOwner: LifecycleOwner) {
        (viewModel.liveData as MutableLiveData<Resource<List<LetterOfCreditResponse>>>).observeWithCallbacks(
                owner = lifecycleOwner,
                onLoaded = { locItems ->
                    locItems?.let { showItems(it) }
                })
    }

    /**
     * Picks the first response whose partnerIdentifier equals the row identifier. With duplicate
     * identifiers the first one opens, and with no match nothing starts.
     */
    private fun openStatement(data: RowLargeListItemData?, locItems: List<LetterOfCreditResponse>) {
        locItems.firstOrNull { it.partnerIdentifier == data?.identifier }
                ?.let {
                    val intent = Intent(context, LetterOfCreditStatementActivity::class.java)
                    intent.putExtra("id", it.partnerIdentifier)
                    intent.putExtra("contractReference", it.contractReference)
                    intent.putExtra("productType", it.productType)
                    context.startActivity(intent)
                }
    }

    /**
     * An empty list adds no views, so the widget stays blank. The title is added only when props
     * define a titleLabel.
     */
    private fun showItems(locItems: List<LetterOfCreditResponse>) {
        if (locItems.isNotEmpty()) {
            // Add title label view
            props.titleLabel?.let { labelProps ->
                addLabelView(labelProps)
            }
            // Add large list view
            addLargeListView(locItems)
        }
    }
}
