/*
 * Flattens whichever entities were given at construction into one map of dotted string keys,
 * exposed through the ScreenDetailsProvider interface. Each entity is optional: an absent one adds
 * no keys, and its nullable fields are added only when set, so no value in the map is null.
 */
package com.lornedor.banking.application.banking.lowcode.custom.extensibility

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.cards.entities.CardEntity
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider

/**
 * This class is responsible for providing screen details relating to different entities.
 *
 * For example, it can provide details more specifically, what is the current selected account etc.
 *
 * This class is expected to implement [ScreenDetailsProvider]
 *
 */
class EntitiesScreenDetailsProvider(
    private val account: Account? = null,
    private val cardEntity: CardEntity? = null,
    private val transaction: TransactionHubViewModel? = null,
    private val beneficiary: Beneficiary? = null,
    private val paymentDetailsEntities: PaymentDetailsEntities? = null
): ScreenDetailsProvider {

    /**
     * Rebuilt on every read and returned as a read-only copy, so callers cannot change later
     * results by editing one.
     */
    override val details: Map<String, Any>
        get() {
        val detailsMap = mutableMapOf<String, Any>()

        account?.let { account ->
            (account.id)?.let { detailsMap["account.id"] = it }
            // State and product type go in without a null check, so these two keys are always
            // present whenever an account is supplied.
            detailsMap["account.state"] = account.state
            (account.cbsIdentifier)?.let { detailsMap["account.cbs_identifier"] = it }
            detailsMap["account.product_type"] = account.type
            (account.accountNo)?.let { detailsMap["account.account_no"] = it }
            (account.bban)?.let { detailsMap["account.bban"] = it }
            (account.bic)?.let { detailsMap["account.bic"] = it }
            (account.iban)?.let { detailsMap["account.iban"] = it }
        }

        cardEntity?.let { card ->
            detailsMap["card.id"] =  card.cardId
        }

        transaction?.let { transactionDetails ->
            detailsMap["transaction.id"] = transactionDetails.id
            // The whole view model is stored next to its id, so map values are not only strings.
            detailsMap["transaction"] = transactionDetails
        }

        beneficiary?.let { beneficiaryDetails ->
            (beneficiaryDetails.id)?.let { detailsMap["beneficiary.id"] = it }
        }

        // Payment keys all start with "payment.", so merging them here cannot overwrite the keys
        // added above.
        paymentDetailsEntities?.let { payment ->
            detailsMap += payment.toNonNullMap()
        }

        return detailsMap.toMap()
    }

}
