/*
 * Shows the user's cards as a screen whose layout comes from a server-provided screen description,
 * filled with card data from CardsListViewModel. Reloads start in onResume or when the fragment is
 * shown again, and they blur the screen while loading. The observers registered in initUI respond
 * to loaded cards, to an account sync in progress, or to errors. For cards or a sync,
 * handleScreenJson fetches the screen description and populateScreen builds the header, the card
 * list and the bottom buttons, then removes the blur. Taps open card details, trigger a reload or
 * start ordering a card, and several branches depend on whether the host activity was opened with
 * the "key_from_manage_account" extra.
 */
package com.lornedor.banking.application.banking.cards.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lornedor.banking.core.banking.cards.entities.CardCategory
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.cards.view.carddetails.CardsDetailsActivity
import com.lornedor.banking.application.banking.cards.viewmodel.CardsListButtonDataProvider
import com.lornedor.banking.application.banking.cards.viewmodel.CardsListScreenDataProvider
import com.lornedor.banking.application.banking.cards.viewmodel.CardsListViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.isMandate
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.onboarding.Onboarding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment représentant la liste des cartes d'un utilisateur.
 */
class CardsListFragment : MainFragment() {

    /**
     * Obtained through Koin's viewModel delegate, so the instance is created on first access and
     * tied to this fragment.
     */
    private val viewModel: CardsListViewModel by viewModel()

    /**
     * Declared as a field initializer so the launcher is registered before the fragment is
     * started, which the Activity Result API requires; results go to the private onActivityResult
     * below.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        onActivityResult(result)
    }

    /**
     * Permet de rafraichir la liste des cartes
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads only when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            reloadCards()
        }
    }

    override fun onResume() {
        super.onResume()
        // Old views are removed before the reload so content from the previous populateScreen does
        // not stay on screen.
        clearContainers()
        reloadCards()
        updateScreenName("cards_list")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered against viewLifecycleOwner, so they are dropped when the view
        // is destroyed and registered again with the next view.
        initUI()
    }

    /**
     * Met à jour l'écran avec les données reçues
     */
    private fun populateScreen(sbsScreenViewDTO: SBSScreenViewDTO, listOfCards: List<Triple<CardCategory, Map<Account, List<CardEntity>>, Boolean>>) {
        // The header is set up only when both the screen description and this fragment provide
        // one.
        sbsScreenViewDTO.header?.let { headerComponentDTO ->
            header?.let { sbsHeader ->
                headerComponentDTO.screenIdentifier = "cards_list_unique_locator"
                HeaderModel(LowCodeController.PACKAGE.BANKING, sbsHeader, sbsHeader.context, headerComponentDTO).applyToHeader()
                configureHeaderNavigation()
            }
        }


        // The loop below uses each view's index to read listOfContents, so the padding check
        // assumes createViews returns one view per content, in the same order.
        val listOfContents = sbsScreenViewDTO.contents
        // Clearing first keeps repeated populateScreen calls from adding the same views twice.
        listContainer?.removeAllViews()
        BankingViewModelFactory(
            requireContext(), CardsListScreenDataProvider(listOfCards,
                cardSelectionCallback = {
                    openCardDetails(it)
                },
                tabItemSelectionCallback = {
                    contentView?.visibility = if (it) View.VISIBLE else View.GONE
                },
                action = {
                    (it as? String)?.let(::handleButtonActions)
                })
        ).createViews(listOfContents).forEachIndexed { index, view ->
            // Le panneau de synchronisation reçoit un espacement en haut
            if (listOfContents[index].identifier?.contains("account-sync-in-progress-panel") == true) {
                // The dimension is a float in pixels and toInt truncates it, so 12.75 becomes 12.
                val iSpace = (resources.getDimension(R.dimen.banking_small_spacing)).toInt()
                view.setPadding(
                    view.paddingLeft,
                    iSpace,
                    view.paddingRight,
                    view.paddingBottom
                )
            }
            // The top padding is replaced and the other three sides are kept as they were.
            addToListContainer(view)
        }

        val listOfBottomContents = sbsScreenViewDTO.bottomElements
        // When bottomElements is null, contentView is left unchanged here and is only cleared by
        // clearContainers.
        listOfBottomContents?.let {
            contentView?.removeAllViews()
            BankingViewModelFactory(
                requireContext(),
                CardsListButtonDataProvider(
                    action = {
                        (it as? String)?.let(::orderNewCard)
                    }),
                "cards_list_unique_locator"
            ).createViews(listOfBottomContents).forEach {
                addToContentView(it)
            }
        }

        // Removes the blur that reloadCards turned on.
        setBlurEnabled(false)
        listContainer?.visibility = View.VISIBLE
    }

    /**
     * Permet de rafraichir les données
     */
    private fun reloadCards() {
        // The blur stays on until populateScreen or handleError turns it off.
        setBlurEnabled(true)
        // From account management the load is limited to viewModel.currentAccount; otherwise
        // initViewModel is called without an account.
        if (isFromManageAccount()) {
            viewModel.initViewModel(this, viewModel.currentAccount)
        } else {
            viewModel.initViewModel(this)
        }
    }

    /**
     * Permet de gérer les différents type d'erreur reçu par le serveur
     * @param status -> statut de retour
     * @param sBSFoundationException -> erreur SBS
     */
    private fun handleError(status: Resource.STATUS, sBSFoundationException: SBSFoundationException) {
        setBlurEnabled(false)
        when (status) {
            // If no error intent can be built, nothing is launched and only the blur is removed.
            Resource.STATUS.ERROR -> getErrorScreenIntent(
                sBSFoundationException, LowCodeController.PACKAGE.BANKING, status
            )?.let {
                resultLauncher.launch(it)
            }

            // The offline handler is given a new Throwable that carries no details.
            Resource.STATUS.OFFLINE_ERROR -> resolveErrorHandler(
                LowCodeController.PACKAGE.BANKING
            ).invoke(Throwable())
            else -> Unit
        }
    }

    /**
     * Permet d'ouvrir la page des détails de la carte sélectionnée
     * @param selectedCard -> carte sélectionnée
     */
    private fun openCardDetails(selectedCard: CardEntity) {
        // The card travels as an intent extra, so CardEntity has to match one of putExtra's
        // Parcelable or Serializable overloads.
        startActivity(
            Intent(activity, CardsDetailsActivity::class.java).putExtra("bundle_key_card_details", selectedCard)
        )
    }


    /**
     * Permet de lancer l'onboarding lors dun clic sur commander une nouvelle carte
     * @param id           -> id du compte
     * @param cbsId        -> cbs id du compte
     * @param isShowAccountList -> true pour afficher la liste des comptes sinon false
     * @param action -> action effectué lors du clic
     */
    private fun startOnboarding(id: String?, cbsId: String?, isShowAccountList: Boolean, action: String) {
        // With null id and cbsId, no account is preselected for the subscription flow.
        startActivity(Onboarding.createSubscriptionIntent(requireContext(), "banking", null, id, cbsId, isShowAccountList, action))
    }

    /**
     * Permet de nettoyer les layout
     */
    private fun clearContainers() {
        listContainer?.removeAllViews()
        contentView?.removeAllViews()
    }

    /**
     * Au retour de l'écran d'erreur, revient en arrière si l'appel provient de la gestion de compte, sinon retourne sur la page d'accueil
     */
    private fun onActivityResult(result: ActivityResult) {
        // Any result other than RESULT_OK leaves the user on this screen.
        if (result.resultCode == Activity.RESULT_OK) {
            if (isFromManageAccount()) {
                // Goes back through the back-press dispatcher; a host that is not a
                // ComponentActivity does nothing.
                activity?.let {
                    (it as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                }
            } else {
                goToHome()
            }
        }
    }

    /**
     * Permet de retourner sur la page d'accueil
     */
    private fun goToHome() {
        context?.let {
            RoutingActionIntent.buildIntentForAction(it, RoutingActionIntent.ACTION.HOME_SCREEN)?.let { intent ->
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
    }

    private fun handleButtonActions(action: String) {
        // Only the accounts-refresh action is handled, and every other action string is ignored.
        if (action == RoutingActionIntent.ACTION.ACCOUNTS_REFRESH.actionName) {
            reloadCards()
        }
    }

    /*
     * Permet de régétrer l'observer et d'aller chercher le scrren json
     */
    private fun handleScreenJson(isSyncInProgress: Boolean? = null, action: (sbsScreenViewDTO: SBSScreenViewDTO) -> Unit) {
        // All earlier screenData observers for this owner are removed first, so repeated calls do
        // not stack callbacks and only the latest action runs.
        viewModel.screenData.removeObservers(viewLifecycleOwner)

        viewModel.screenData.observe(viewLifecycleOwner) {
            action(it)
        }
        // isSyncInProgress defaults to null when the caller has no sync state to pass.
        viewModel.fetchScreenJson(requireContext(), isSyncInProgress)
    }

    /**
     * Permet de d'observer les différents données reçu
     */
    private fun initUI() {
        // Each new list of card sections fetches the screen description again and renders it with
        // those cards.
        viewModel.categorySectionsEvent.observe(viewLifecycleOwner) { listOfCards ->
            handleScreenJson {
                populateScreen(it, listOfCards)
            }
        }

        // A sync in progress renders the screen with no cards, passing the sync state to the
        // fetch.
        viewModel.accountSyncInProgressEvent.observe(viewLifecycleOwner) { isSyncInProgress ->
            handleScreenJson(isSyncInProgress) {
                populateScreen(it, emptyList())
            }
        }

        // Only errors of type SBSFoundationException reach handleError.
        viewModel.cardsErrorEvent.observe(viewLifecycleOwner) {
            (it.error as? SBSFoundationException)?.let { error ->
                handleError(
                    it.status, error
                )
            }
        }

        viewModel.accountsErrorEvent.observe(viewLifecycleOwner) {
            (it.error as? SBSFoundationException)?.let { error ->
                handleError(
                    it.status, error
                )
            }
        }
    }

    /**
     * Returns false when there is no host activity or intent, or when the extra is missing.
     */
    private fun isFromManageAccount() = activity?.intent?.getBooleanExtra("key_from_manage_account", false) == true

    /**
     * Permet d'ordonner une nouvelle carte
     * @param action -> action effectué lors du clic
     */
    private fun orderNewCard(action: String) {
        // The click is tracked before any branch runs, so it is recorded even when ordering ends
        // on the mandate error.
        viewModel.trackAddCardClick()
        if (isFromManageAccount()) {
            // A mandate account cannot order a card from here, so the user sees the mandate error
            // screen instead of onboarding.
            if (viewModel.currentAccount?.isMandate() == true) {
                showError(SBSErrorActivity.SBSErrorModel().apply {
                    sbsErrorScreen = Pair(R.raw.banking_cards_order_error_mandate, "cards_order_error_mandate")
                    packageName = LowCodeController.PACKAGE.BANKING
                })
            } else {
                startOnboarding(
                    viewModel.currentAccount?.id,
                    viewModel.currentAccount?.cbsIdentifier,
                    isShowAccountList = false,
                    action
                )
            }
        } else {
            // Outside account management no account is known, so onboarding is asked to show the
            // account list.
            startOnboarding(null, null, isShowAccountList = true, action)
        }
    }
}
