/*
 * Defines a navigation action to the transaction details destination that carries one
 * TransactionHubViewModel under the key "transaction". The argument Bundle is built at runtime by
 * checking which serialization interface the view model class implements.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.home

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.lornedor.banking.R
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel

import java.io.Serializable

/**
 * The private constructor and empty companion leave the outer class with no instances.
 */
class TransactionHomeFragmentDirections private constructor() {
    /**
     * Pairs the action id onTransactionDetails with the single transaction argument.
     */
    private class OnTransactionDetails(
        val transaction: TransactionHubViewModel
    ) : NavDirections {
        override val actionId: Int = R.id.onTransactionDetails

        override val arguments: Bundle get() {
            val result = Bundle()
            // A new Bundle is built on each read, and Parcelable is tried before Serializable; if
            // the class implements neither, reading arguments throws
            // UnsupportedOperationException.
            if (Parcelable::class.java.isAssignableFrom(TransactionHubViewModel::class.java)) {
                result.putParcelable("transaction", this.transaction as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(TransactionHubViewModel::class.java)) {
                result.putSerializable("transaction", this.transaction as Serializable)
            } else {
                throw UnsupportedOperationException(TransactionHubViewModel::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        public override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same runtime class, so an instance of any other class never
            // compares equal.
            if (other == null || javaClass != other.javaClass) return false

            other as com.lornedor.banking.application.banking.transaction.view.transaction.home.TransactionHomeFragmentDirections.OnTransactionDetails

            if (transaction != other.transaction) return false

            return true
        }

        /**
         * Uses only transaction, matching the one field that equals compares.
         */
        public override fun hashCode(): Int {
            return transaction.hashCode()
        }

        public override fun toString(): String = "OnTransactionDetails(transaction=$transaction)"
    }

    companion object {}
}
