/*
 * Turns low-code design element DTOs into Android views for banking screens. createViews stamps
 * each DTO with this factory's screen identifier, lets the base SBSFoundationViewModelFactory try
 * first, and switches on the DTO's type string only when the base returns null. Each banking model
 * is built from the same DTO, context and screenDataProvider. Elements that match no branch become
 * null, and mapNotNull drops them, so the output keeps input order but can be shorter.
 */
package com.lornedor.banking.application.banking.designElements

import android.content.Context
import android.view.View
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountBoxModel
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountListModel
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.FromToPanelModel
import com.lornedor.banking.application.banking.cards.view.viewfactorymodel.CardImageModel
import com.lornedor.banking.application.banking.cards.view.viewfactorymodel.CardLimitModel
import com.lornedor.banking.application.banking.cards.view.viewfactorymodel.CardsListModel
import com.lornedor.banking.application.banking.designElements.detailslist.BankingDetailsListModel
import com.lornedor.banking.application.banking.designElements.form.FormModel
import com.lornedor.banking.application.banking.designElements.map.MapModel
import com.lornedor.banking.application.banking.letterofcredit.view.LetterOfCreditListWidget
import com.lornedor.banking.application.banking.loans.view.listing.LoanListWidget
import com.lornedor.banking.application.banking.payees.view.list.SelectPayeeModel
import com.lornedor.banking.application.banking.products.view.termdeposit.TermDepositListWidget
import com.lornedor.banking.application.banking.transaction.view.transaction.detail.TransactionDetailModel
import com.lornedor.banking.application.banking.transaction.view.transaction.list.TransactionListModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class BankingViewModelFactory(
  private val context: Context,
  private val screenDataProvider: ViewModelFactory.ScreenDataProvider,
  private val screenIdentifier: String? = null
) : SBSFoundationViewModelFactory(
  context, screenDataProvider, LowCodeController.PACKAGE.BANKING
) {
  /**
   * The base factory wins for any type it handles, so a banking branch for the same type string
   * never runs. A new element type needs its own branch below.
   */
  override fun createViews(dtos: List<SBSDesignElementDTO>): List<View> {
    return dtos.mapNotNull {
      // This writes to the caller's DTO. With the default null identifier it clears any value that
      // was already there.
      it.screenIdentifier = screenIdentifier
      // The elvis operator skips the switch whenever the base view is non-null. Type strings must
      // match exactly: "from_to_component" and "card_image" use underscores while the rest use
      // hyphens.
      super.createView(it) ?: when (it.type) {
        "detail-list" -> {
          BankingDetailsListModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "from_to_component" -> {
          FromToPanelModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "payee-list" -> {
          SelectPayeeModel(
            it,
            context,
            screenDataProvider
          ).buildView()
        }

        "term-deposit-list" -> {
          TermDepositListWidget(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "card-limits" -> {
          CardLimitModel(
            it,
            context,
            screenDataProvider
          ).buildView()
        }

        "transactions-list" -> {
          TransactionListModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "card-list" -> {
          CardsListModel(
            it,
            context,
            screenDataProvider
          ).buildView()
        }

        "form" -> {
          FormModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }
        "transaction-details-header" -> {
          TransactionDetailModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "map-view" -> {
          MapModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "account-box" -> {
          AccountBoxModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "card_image" -> {
          CardImageModel(
            it,
            context,
            screenDataProvider
          ).buildView()
        }

        "account-list" -> {
          AccountListModel(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "letter-of-credit-list" -> {
          LetterOfCreditListWidget(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        "loan-list" -> {
          // Example: with input types "loan-list" and "unknown", and neither handled by the base,
          // the first gives a LoanListWidget view and the second gives null, so one view comes
          // back from two DTOs.
          LoanListWidget(
            it,
            context,
            screenDataProvider
          ).createView()
        }

        else -> null
      }
    }
  }
}
