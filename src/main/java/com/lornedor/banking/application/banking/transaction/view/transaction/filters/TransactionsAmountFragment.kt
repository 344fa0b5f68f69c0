/*
 * Shows a full-screen overlay where the user enters a minimum and maximum transaction amount,
 * built from a screen description fetched by TransactionAmountViewModel. Each screen it emits goes
 * to createUI, which builds a TransactionsFilterAmountDataProvider, turns the header, content and
 * bottom descriptions into widgets through BankingViewModelFactory, and shows the overlay. Form
 * actions reach onApply, which validates both fields, checks min <= max and stores an amount
 * filter in TransactionFiltersViewModel; any other action dismisses and routes through
 * RoutingActionIntent. dataProvider and fullScreenOverlay are lateinit and set in createUI, so
 * onApply, resetFilters and populateFields only work after it has run.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.filters

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionAmountViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionFiltersViewModel
import com.lornedor.banking.core.banking.transactions.dataprovider.TransactionsFilterAmountDataProvider
import com.lornedor.banking.core.banking.transactions.entities.AmountRange
import com.lornedor.banking.core.banking.transactions.entities.FilterState
import com.lornedor.banking.core.banking.transactions.entities.FilterType
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.molecules.SBSUILabel
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.view.createLabel
import com.lornedor.foundation.view.SBSOverlayGuardLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.math.BigDecimal

class TransactionsAmountFragment : MainFragment() {

    /**
     * Supplies the screen description. Every value posted to its screen LiveData rebuilds the
     * whole overlay.
     */
    private val amountViewModel: TransactionAmountViewModel by viewModel()
    /**
     * Receives the applied AMOUNT filter in onApply and supplies amountRange so populateFields can
     * refill an existing range.
     */
    private val filtersViewModel: TransactionFiltersViewModel by viewModel()

    /**
     * Replaced with a new instance on every createUI call. Reading it before the first screen
     * arrives throws UninitializedPropertyAccessException.
     */
    private lateinit var dataProvider: TransactionsFilterAmountDataProvider
    /**
     * The builder lambda in createUI reads this property itself, so it relies on that lambda
     * running after create has returned and the assignment is done.
     */
    private lateinit var fullScreenOverlay: SBSFullScreenOverlay

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideAppBar()

        initObservers()
        loadInitialData()
    }

    private fun initObservers() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Each
        // emission creates and shows a fresh overlay.
        amountViewModel.screen.observe(viewLifecycleOwner) { screenView ->
            createUI(screenView)
        }
    }

    private fun loadInitialData() {
        amountViewModel.fetchScreen()
    }

    /**
     * The provider's first callback gets form actions and passes only String actions to onApply.
     * The third gets field changes and can only turn the Clear button on; it is turned off only in
     * resetFilters.
     */
    private fun createUI(screenView: SBSScreenViewDTO) {
        // Créer le dataProvider avec les callbacks
        dataProvider = TransactionsFilterAmountDataProvider(
            { action -> (action as? String)?.let { onApply(it) } },
            null,
            { _, value ->
                // Afficher le bouton "Effacer" si au moins un champ a une valeur
                val hasValue = "$value".isNotEmpty()
                // Typing "12" shows the Clear item. Erasing the field back to "" leaves it
                // visible, because there is no else branch.
                if (hasValue) {
                    fullScreenOverlay.setActionItemVisible(true)
                }
            }
        )

        // Créer le ViewFactory
        val viewFactory = BankingViewModelFactory(requireContext(), dataProvider)

        // Créer le FullScreenOverlay
        fullScreenOverlay = SBSFullScreenOverlay.create(
            overlayGuard = SBSOverlayGuardLayout(requireContext())
        ) { overlay ->
            fullScreenOverlay.setProgressVisible(true)

            // Navigation icon (close)
            val closeIcon = IconUtils.getIconPath(requireContext(), "close")
            // When no icon path resolves for "close", the toolbar keeps whatever navigation icon
            // it already had.
            if (closeIcon != null) {
                overlay.setNavigationIcon(closeIcon)
            }

            // Titre du header localisé
            val headerTitle = BankingLowcodeHelper.localizeText(screenView.header?.title?.text.orEmpty())
            // A missing header or title falls back to an empty string before localization, so the
            // title is set in every case.
            overlay.setTitle(headerTitle)
            overlay.setTitleContentDescription(headerTitle)

            // Menu action (Effacer/Clear)
            val menuAction = screenView.header?.actions?.getOrNull(0)
            // Only the first header action is used. With none, the toolbar item is still added,
            // with empty type, text and identifier.
            val actionLabel = BankingLowcodeHelper.localizeText(menuAction?.value.orEmpty())
            overlay.addToolbarItem(
                type = menuAction?.type.orEmpty(),
                itemText = actionLabel,
                identifier = menuAction?.identifier.orEmpty(),
                defaultResID = View.generateViewId(),
                actionCallback = {
                    resetFilters()
                }
            )

            // Cacher le bouton Clear initialement
            overlay.setActionItemVisible(false)

            overlay.setNavIconContentDescription(getString(com.lornedor.foundation.R.string.close_content_description))

            // Construire le contenu principal
            val viewContentList = screenView.contents
            // Clears widgets left in the list container by an earlier screen emission. When the
            // container is null, this step is skipped.
            val topElementView = listContainer
            topElementView?.removeAllViews() // clean previous views
            viewFactory.createViews(viewContentList).forEach { widget ->
                val layoutParam = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Horizontal margins come from banking_default_padding. Vertical margins keep
                    // the widget's own top and bottom margins, or 0 if its params are not margin
                    // params.
                    val defaultPadding =
                        resources.getDimension(com.lornedor.banking.R.dimen.banking_default_padding).toInt()
                    setMargins(
                        defaultPadding,
                        (widget.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        resources.getDimension(com.lornedor.banking.R.dimen.banking_default_padding).toInt(),
                        (widget.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    )
                }

                if (widget is SBSTextField) widget.resetPadding()

                // Each SBSUILabel also adds a separate label from createLabel to the top area. The
                // widget itself still goes to the main area below.
                if (widget is SBSUILabel) {
                    val labelView = requireContext().createLabel()
                    overlay.addTopView(labelView)
                }

                overlay.addMainView(widget, layoutParam)
            }

            // Construire le bottom sheet
            screenView.bottomElements?.let { viewBottomSheet ->
                val bottomSheetContentView = contentView
                bottomSheetContentView?.removeAllViews()
                // Runs only when bottomElements is non-null. Bottom padding is reset to 0, 0
                // before each bottom widget is added.
                viewFactory.createViews(viewBottomSheet).forEach { widget ->
                    overlay.setBottomPadding(0, 0)
                    overlay.addBottomView(widget)
                }
            }

            // Gestion du click sur l'icône close
            overlay.setNavigationClickListener {
                fullScreenOverlay.dismiss()
                parentFragmentManager.popBackStack()
            }

            // Gestion du dismiss
            overlay.dialog?.setOnDismissListener {
                // Dismissing the dialog any other way, such as with back or an outside touch, also
                // pops the back stack.
                parentFragmentManager.popBackStack()
            }

            // Runs at the end of the builder, just before populateFields, so that existing values
            // land in widgets that are already built.
            fullScreenOverlay.setProgressVisible(false)
            setBlurEnabled(false)

            // Peupler les champs avec les valeurs existantes si c'est une édition
            populateFields()
        }

        // The tag is the class's simple name.
        fullScreenOverlay.show(parentFragmentManager, TransactionsAmountFragment::class.java.simpleName)
    }

    /**
     * Handles the apply action with validation and filter storage. Any other action string is
     * treated as a route to another screen.
     */
    private fun onApply(action: String) {
        if (action == RoutingActionIntent.ACTION.TRANSACTION_FILTER_AMOUNT_APPLY.actionName) {
            // Valider les champs
            val isValidAmount1 =
                dataProvider.getFieldModel("transaction_filter_amount_min")?.validate() ?: false
            val isValidAmount2 =
                dataProvider.getFieldModel("transaction_filter_amount_max")?.validate() ?: false

            // Both fields must pass validate(). A field model missing from the provider counts as
            // invalid, so nothing is applied.
            if (isValidAmount1 && isValidAmount2) {
                // Vérifier que min <= max
                val minValue = BigDecimal("${dataProvider.getFormFieldValue("transaction_filter_amount_min")}")
                val maxValue = BigDecimal("${dataProvider.getFormFieldValue("transaction_filter_amount_max")}")

                // BigDecimal comparison ignores scale, so "10.0" and "10" count as equal. For min
                // 50 and max 20, the max field shows an error and the overlay stays open.
                if (minValue > maxValue) {
                    dataProvider.getFieldModel("transaction_filter_amount_max")
                        ?.showError(null)
                } else {
                    // Récupérer les valeurs
                    val minAmount =
                        dataProvider.getFormFieldValue("transaction_filter_amount_min")
                            ?.toString()
                            ?.toDoubleOrNull()
                    // The values are parsed a second time, as Double, for AmountRange. If either
                    // parse gives null, the overlay stays open and no filter is stored.
                    val maxAmount =
                        dataProvider.getFormFieldValue("transaction_filter_amount_max")
                            ?.toString()
                            ?.toDoubleOrNull()

                    if (minAmount != null && maxAmount != null) {
                        // Appliquer le filtre montant au viewModel
                        filtersViewModel.addFilter(
                            FilterType.AMOUNT,
                            FilterState.AmountRangeFilter(
                                AmountRange(min = minAmount, max = maxAmount)
                            )
                        )

                        // After a filter is stored, the overlay closes and this fragment leaves
                        // the back stack.
                        fullScreenOverlay.dismiss()
                        parentFragmentManager.popBackStack()
                    }
                }
            }
        } else {
            // Non-apply actions close the overlay first. Any exception from popBackStack is logged
            // and not rethrown, so the routing below still runs.
            fullScreenOverlay.dismiss()
            try {
                parentFragmentManager.popBackStack()
            } catch (e: Exception) {
                SBSLogger.logException("TransactionsAmountFragment", "onApply", e)
            }
            val intent = RoutingActionIntent.getIntent(
                requireContext(),
                action
            )
            // If RoutingActionIntent finds no intent for the action, no activity is started.
            intent?.let { startActivity(it) }
        }
    }

    /**
     * Changes only the form and the Clear button. A filter already stored in filtersViewModel is
     * left in place until another apply replaces it.
     */
    private fun resetFilters() {
        // Effacer les deux champs de montant
        dataProvider.setFieldValue("transaction_filter_amount_min", "")
        dataProvider.setFieldValue("transaction_filter_amount_max", "")

        // Cacher les erreurs
        dataProvider.getFieldModel("transaction_filter_amount_min")
            ?.hideError()
        // Errors are hidden explicitly, because clearing a field's value does not by itself
        // dismiss an error that was shown earlier.
        dataProvider.getFieldModel("transaction_filter_amount_max")
            ?.hideError()

        // Cacher le bouton "Effacer" après reset
        fullScreenOverlay.setActionItemVisible(false)
    }

    private fun populateFields() {
        // Peupler les champs avec les valeurs existantes si c'est une édition
        val amountRange = filtersViewModel.amountRange
        // When no amount filter exists yet, the fields keep whatever the screen description gave
        // them.
        if (amountRange != null) {
            // toLong truncates toward zero, so a stored min of 12.75 refills the field as "12".
            dataProvider.setFieldValue("transaction_filter_amount_min", amountRange.min.toLong().toString())
            dataProvider.setFieldValue("transaction_filter_amount_max", amountRange.max.toLong().toString())
        }
    }

    companion object {}
}
