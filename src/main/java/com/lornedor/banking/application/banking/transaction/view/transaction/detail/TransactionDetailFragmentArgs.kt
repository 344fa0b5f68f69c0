/*
 * Holds the single required navigation argument of the transaction detail screen, a
 * TransactionHubViewModel, and rebuilds it from a Bundle. Equality, hash code and string form all
 * depend only on that transaction.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.detail

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel

import java.io.Serializable

import kotlin.jvm.JvmStatic

class TransactionDetailFragmentArgs(private val transaction: TransactionHubViewModel) : NavArgs {

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) return true
        if (`object` !is TransactionDetailFragmentArgs) return false
        if (transaction != `object`.transaction) return false
        return true
    }

    override fun hashCode(): Int {
        return transaction.hashCode()
    }

    override fun toString(): String {
        return "TransactionDetailFragmentArgs(" +
                "transaction=" + transaction +
                ")"
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): TransactionDetailFragmentArgs {
            // This points the bundle at this class's loader so a stored object of an app class can
            // be unmarshalled.
            bundle.classLoader = TransactionDetailFragmentArgs::class.java.classLoader
            val __transaction: TransactionHubViewModel?
            if (bundle.containsKey("transaction")) {
                // This checks the class itself, not the stored value. It throws
                // UnsupportedOperationException only if TransactionHubViewModel is neither
                // Parcelable nor Serializable.
                if (Parcelable::class.java.isAssignableFrom(TransactionHubViewModel::class.java) || Serializable::class.java.isAssignableFrom(
                        TransactionHubViewModel::class.java
                    )
                ) {
                    __transaction = bundle.get("transaction") as TransactionHubViewModel?
                } else {
                    throw UnsupportedOperationException(TransactionHubViewModel::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"transaction\" is missing and does not have an android:defaultValue")
            }
            // A key that is present but holds null is also rejected, so the constructed args never
            // hold null.
            if (__transaction == null) {
                throw IllegalArgumentException("Argument \"transaction\" is marked as non-null but was passed a null value.")
            }
            return TransactionDetailFragmentArgs(__transaction)
        }
    }
}
