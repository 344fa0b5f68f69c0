/*
 * Holds navigation directions for the search screen. A private argument holder targets the
 * onTransactionDetails action and packs its transaction into a Bundle under the key "transaction".
 * The outer class has a private constructor and an empty companion object, so no method here
 * creates these directions.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.search

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import java.io.Serializable

class SearchTransactionFragmentDirections private constructor() {
  private data class OnTransactionDetails(
    public val transaction: TransactionHubViewModel,
  ) : NavDirections {
    public override val actionId: Int = R.id.onTransactionDetails

    /**
     * A new Bundle is built on each read of arguments.
     */
    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The check runs on the class at runtime and tries Parcelable before Serializable, and if
        // the class is neither, reading arguments throws UnsupportedOperationException.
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
  }

  public companion object
}
